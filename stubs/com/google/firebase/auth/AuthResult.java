package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult, a sign-in service not rebuilt here: the result type of a sign-in. */
public interface AuthResult {
}
