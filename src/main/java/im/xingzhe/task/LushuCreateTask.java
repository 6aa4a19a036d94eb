/*
 * Builds a Lushu route from a list of points by requesting directions for each consecutive pair,
 * one request at a time. run starts the chain. Each successful response is folded into lushu and
 * then requests the next pair from inside the network callback. The callback gets true once every
 * pair is done, or false at the first failure.
 */
package im.xingzhe.task;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.network.BaiduMapApi;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LushuCreateTask extends BaseCallbackTask {

    private Lushu lushu;
    /**
     * Index of the end point of the next pair; starting at 1 pairs points 0 and 1.
     */
    private int index = 1;
    private List<BiciLatlng> points;

    public LushuCreateTask(List<BiciLatlng> mPoints) {
        this.points = mPoints;
    }

    @Override
    public void run() {
        requestNextPoint();
    }

    private void requestNextPoint() {
        // With four points, pairs (0,1), (1,2) and (2,3) are requested, and the chain ends when
        // index reaches 4. Fewer than two points succeed at once.
        if (points.size() <= index) {
            App.getInstance().showToast("路书创建完成");
            callback.onResult(true,null);
            return;
        }

        BiciLatlng start = points.get(index -1);
        BiciLatlng end = points.get(index);

        BaiduMapApi.requestDirection(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                App.getInstance().showToast("" + e.getMessage());
                callback.onResult(false,null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // The previous lushu is passed in, so each pair's result builds on the
                        // last.
                        lushu = Lushu.builderLushu(jsonObject, lushu);
                        requestNextPoint();
                    } else {
                        App.getInstance().showToast("" + status);
                        callback.onResult(false,null);
                    }
                } catch (JSONException e) {
                    App.getInstance().showToastRes(R.string.network_err_data_parse_error);
                    callback.onResult(false,null);

                    // A route built partway is deleted when a response cannot be parsed.
                    if (lushu != null) {
                        lushu.delete();
                    }
                }
            }
        }, Arrays.asList(start, end));

        // The response handler calls requestNextPoint, which expects index to have moved past this
        // pair by then.
        index++;
    }
}
