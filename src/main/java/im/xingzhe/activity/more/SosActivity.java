/*
 * Prepares an SOS message from the last stored location and offers two ways to send it: an SMS
 * compose screen or a plain-text share chooser. The message sits in an editable field, so both
 * buttons send whatever it holds when tapped, including user edits.
 */
package im.xingzhe.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.CoordinateTransform;

import java.text.MessageFormat;

public class SosActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_sos);
        ButterKnife.inject(this);
        initToolbar(true);

        // Final so both click listeners can read the field's text when tapped.
        final EditText content = (EditText) findViewById(R.id.sosContent);
        if(content != null){
            LatLng latLng = AppSettings.getInstance().getCurLocation();
            // Without a stored location, a toast is shown and the field keeps its layout text.
            if(latLng == null){
                App.getInstance().showToastRes(R.string.mine_setting_sos_toast_get_location_failed);
            } else {
                LatLng gcjLatLng = CoordinateTransform.toGcj02(latLng);
                // The converted point is formatted with at most six decimals and no trailing
                // zeros, then substituted into the message string resource. For example, latitude
                // 39.9087243 becomes 39.908724 and longitude 116.3975 stays 116.3975.
                content.setText(getString(R.string.mine_setting_sos_content_send, MessageFormat.format("http://ditu.google.cn/maps?q={0,number,#.######},{1,number,#.######}", gcjLatLng.latitude, gcjLatLng.longitude)));
            }
        }

        Button sendSOSBySms = (Button) findViewById(R.id.sendSOSBySms);
        if(sendSOSBySms != null){
            sendSOSBySms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // An sms: Uri with no number opens a messaging app with the body prefilled,
                    // leaving the recipient for the user to choose.
                    intent.setData(Uri.parse("sms:"));
                    intent.putExtra("sms_body", content.getText().toString());
                    startActivity(intent);
                }
            });
        }
        Button sendSOSByOthers = (Button) findViewById(R.id.sendSOSByOthers);
        if(sendSOSByOthers != null){
            sendSOSByOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain"); // 纯文本
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mine_setting_sos_dialog_subject));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, content.getText().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.mine_setting_sos_dialog_title)));
                }
            });
        }

    }

}
