/*
 * Zoom-in and zoom-out buttons for a Baidu map; each tap applies one zoom step to the map given
 * through setBaiduMap, and taps do nothing before one is set.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

import im.xingzhe.R;

public class MapZoomView extends LinearLayout {

    private BaiduMap baiduMap;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;

    /**
     * Only the one- and two-argument constructors exist; both run initView.
     */
    public MapZoomView(Context context) {
        super(context);
        initView();
    }

    public MapZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.map_zoom_view, this);

        zoomInButton = (ImageButton) findViewById(R.id.zoomIn);
        zoomOutButton = (ImageButton) findViewById(R.id.zoomOut);

        // Checks for a map on every tap; any exception thrown while building or applying the
        // update is caught and dropped.
        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baiduMap != null){
                    try {
                        MapStatusUpdate update = MapStatusUpdateFactory.zoomIn();
                        baiduMap.setMapStatus(update);
                    }catch (Exception e){ }
                }
            }
        });

        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baiduMap != null){
                    try {
                        MapStatusUpdate update = MapStatusUpdateFactory.zoomOut();
                        baiduMap.setMapStatus(update);
                    }catch (Exception e){ }
                }
            }
        });

    }

    /**
     * Can be called at any time after construction; passing null turns both buttons back into
     * no-ops.
     */
    public void setBaiduMap(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }
}
