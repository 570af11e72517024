package bravovik.keystore.UIActivity.MakeCard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import bravovik.keystore.R;

/**
 * The make-card details screen that the card lists' bank buttons open. It shows the bank name
 * received under the extra "name".
 */
public class MakecardDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makecard_details);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.bankname)).setText(getIntent().getStringExtra("name"));
    }

    @OnClick(R.id.returndescend)
    public void onViewClicked(View view) {
        this.finish();
    }
}
