/*
 * Lets the user type a status and hands it back to the calling activity. Continue puts the text in
 * the "status" extra with RESULT_OK and finishes, while Cancel and the home button finish without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import chat.innovate.chat.utils.CustomActionBar;
import chat.innovate.chat.utils.FontsUtils;

public class ChangeStatusActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private Button btnCancel, btnContinue;
    private EditText etStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_status);

        initComponents();
    }

    private void initComponents() {
        actionBar = getSupportActionBar();
        // The title comes from the statusName string resource.
        CustomActionBar.setup(this, getString(R.string.statusName));
        etStatus = (EditText) findViewById(R.id.etStatus);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // An empty field still returns RESULT_OK, with an empty string.
                data.putExtra("status", etStatus.getText().toString());

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // The Cairo typeface is applied to both buttons and the text field.
        btnContinue.setTypeface(FontsUtils.getCairoFont(this));
        btnCancel.setTypeface(FontsUtils.getCairoFont(this));
        etStatus.setTypeface(FontsUtils.getCairoFont(this));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button closes the screen just as Cancel does; any other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
