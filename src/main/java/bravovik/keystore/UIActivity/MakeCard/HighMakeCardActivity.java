/*
 * Fetches the signed-in user's card channel list from a remote service and shows the first three
 * entries, at positions 0 to 2, as tappable rows with an icon, a name and a shortened description.
 * onCreate sets the layout, binds the click handler and sends the POST. The success callback
 * parses the JSON with Gson, keeps every entry in the activity's list and fills the rows. Row taps
 * read that list to open MakecardDetailsActivity with the chosen entry's fields, and the back
 * control finishes the screen.
 */
package bravovik.keystore.UIActivity.MakeCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import bravovik.keystore.DataBase.DataModel.InterFace.MakeCardSelectBankListModel;
import bravovik.keystore.DataBase.DataModel.InterFace.MakeCardSelectBankModel;
import bravovik.keystore.DataBase.DataModel.InterFace.UserLoginModel;
import bravovik.keystore.R;
import bravovik.keystore.Service.SampleApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HighMakeCardActivity extends AppCompatActivity {

    /**
     * Filled only by an accepted answer and read by the row taps at indices 0 to 2. It stays empty
     * until then, which the size checks in the click handler rely on.
     */
    private List<MakeCardSelectBankListModel> mMakeCardSelectBankListModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to exist before ButterKnife binds, so that it can find the clickable
        // views.
        setContentView(R.layout.activity_makecard_highcard);
        ButterKnife.bind(this);
        // The request is sent after binding, so the rows the response fills are already on screen.
        getCardChannelBySearch();
    }



    /**
     * Sends the user id and brand id from the UserLoginModel singleton as POST parameters. The
     * call is queued and returns at once, and the answer arrives only through the handler.
     */
    private void getCardChannelBySearch() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserLoginModel.getInstance().getId());
        // The map holds strings, so the brand id is turned into text first.
        params.put("oBrandId", String.valueOf(UserLoginModel.getInstance().getoBrandId()));

        SampleApplication.getInstance().getMyOkHttp().post()
                .url("https://api.cardservice.example/payment_union/creditCard/getCardChannelBySearchNew.action") // 服务器地址
                .params(params) // 参数可以直接添加map
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Parsing and view errors are caught inside setCardChannelBySearch rather
                        // than here.
                        setCardChannelBySearch(response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // A failed request only shows a short toast with the status code, with no
                        // retry. The list stays empty and taps do nothing.
                        Toast.makeText(HighMakeCardActivity.this, "请求超时,请稍后再试！" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Parses the answer and, if accepted, fills three rows from entries 0, 1 and 2. A description
     * is shortened when it is over 20 characters: a 30-character text becomes its first 20
     * characters plus "...", 23 in all. A 20-character text is shown unchanged.
     */
    private void setCardChannelBySearch(JSONObject response) {
        try {
            Gson gson = new Gson();
            MakeCardSelectBankModel mMakeCardSelectBankModel = gson.fromJson(response.toString(), MakeCardSelectBankModel.class);
            // Only an answer whose msg equals "1" is used. A null msg throws and falls into the
            // catch.
            if (mMakeCardSelectBankModel.getMsg().equals("1")) {
                // The whole answer is stored before drawing, so a later failure, such as an answer
                // of only two entries throwing at get(2), still leaves the stored entries usable
                // by their rows.
                mMakeCardSelectBankListModel.addAll(mMakeCardSelectBankModel.getData());
                // Glide loads each image into its view in the background. The cast expects the
                // icon views in the layout to be AppCompatImageView.
                Glide.with(this).load(mMakeCardSelectBankModel.getData().get(0).getImgUrlPath())
                        .into((AppCompatImageView) findViewById(R.id.bankicon1));
                Glide.with(this).load(mMakeCardSelectBankModel.getData().get(1).getImgUrlPath())
                        .into((AppCompatImageView) findViewById(R.id.bankicon2));
                Glide.with(this).load(mMakeCardSelectBankModel.getData().get(2).getImgUrlPath())
                        .into((AppCompatImageView) findViewById(R.id.bankicon3));
                ((TextView) findViewById(R.id.bankname1)).setText(mMakeCardSelectBankModel.getData().get(0).getName());
                ((TextView) findViewById(R.id.bankname2)).setText(mMakeCardSelectBankModel.getData().get(1).getName());
                ((TextView) findViewById(R.id.bankname3)).setText(mMakeCardSelectBankModel.getData().get(2).getName());
                ((TextView) findViewById(R.id.bankcnt1)).setText(mMakeCardSelectBankModel.getData().get(0).getDescription().length() > 20 ? mMakeCardSelectBankModel.getData().get(0).getDescription().substring(0, 20) + "..." : mMakeCardSelectBankModel.getData().get(0).getDescription());
                ((TextView) findViewById(R.id.bankcnt2)).setText(mMakeCardSelectBankModel.getData().get(1).getDescription().length() > 20 ? mMakeCardSelectBankModel.getData().get(1).getDescription().substring(0, 20) + "..." : mMakeCardSelectBankModel.getData().get(1).getDescription());
                ((TextView) findViewById(R.id.bankcnt3)).setText(mMakeCardSelectBankModel.getData().get(2).getDescription().length() > 20 ? mMakeCardSelectBankModel.getData().get(2).getDescription().substring(0, 20) + "..." : mMakeCardSelectBankModel.getData().get(2).getDescription());
            }
        } catch (Exception e) {
            // The exception is only printed. The user sees no message, and rows drawn before the
            // error keep their values.
            e.printStackTrace();
        }
    }

    /**
     * Handles the back control and the three rows, which map to list entries 0, 1 and 2.
     */
    @OnClick({R.id.returndescend,R.id.bankbnt1, R.id.bankbnt2, R.id.bankbnt3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // This reads the list filled by the response. A tap before it arrives, after a failed
            // request or after an answer too short for the entry does nothing.
            case R.id.bankbnt1:
                // Entry 0 is present in any list that is not empty, so an empty list is the only
                // case that stops this tap.
                if (mMakeCardSelectBankListModel.isEmpty()) {
                    break;
                }
                // Each row passes the same four fields of its entry to the details screen, and the
                // cases differ only in the index.
                Intent intent = new Intent(this,MakecardDetailsActivity.class);
                intent.putExtra("name",mMakeCardSelectBankListModel.get(0).getName());
                intent.putExtra("sbccId",mMakeCardSelectBankListModel.get(0).getStationBankCardChannelId());
                intent.putExtra("scId",mMakeCardSelectBankListModel.get(0).getStationChannelId());
                intent.putExtra("bankid",mMakeCardSelectBankListModel.get(0).getBankId());
                startActivity(intent);
                break;
            case R.id.bankbnt2:
                // Entry 1 needs at least two items, so a list of one stops here.
                if (mMakeCardSelectBankListModel.size() <= 1) {
                    break;
                }
                intent = new Intent(this,MakecardDetailsActivity.class);
                intent.putExtra("name",mMakeCardSelectBankListModel.get(1).getName());
                intent.putExtra("sbccId",mMakeCardSelectBankListModel.get(1).getStationBankCardChannelId());
                intent.putExtra("scId",mMakeCardSelectBankListModel.get(1).getStationChannelId());
                intent.putExtra("bankid",mMakeCardSelectBankListModel.get(1).getBankId());
                startActivity(intent);
                break;
            case R.id.bankbnt3:
                // Entry 2 needs at least three items. This is also the count below which drawing
                // above throws at get(2).
                if (mMakeCardSelectBankListModel.size() <= 2) {
                    break;
                }
                intent = new Intent(this,MakecardDetailsActivity.class);
                intent.putExtra("name",mMakeCardSelectBankListModel.get(2).getName());
                intent.putExtra("sbccId",mMakeCardSelectBankListModel.get(2).getStationBankCardChannelId());
                intent.putExtra("scId",mMakeCardSelectBankListModel.get(2).getStationChannelId());
                intent.putExtra("bankid",mMakeCardSelectBankListModel.get(2).getBankId());
                startActivity(intent);
                break;

            case R.id.returndescend:
                // Closes this screen without setting a result.
                this.finish();
                break;
            default:
                break;
        }
    }
}
