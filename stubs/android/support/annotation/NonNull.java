package android.support.annotation;

/** Stand-in for support-annotations' NonNull, which no registry here serves: a marker only. */
public @interface NonNull {
}
