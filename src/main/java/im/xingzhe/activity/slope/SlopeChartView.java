/*
 * View side of the slope screen: a presenter can close the page or hand over loaded slope points.
 */
package im.xingzhe.activity.slope;

import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.listener.MessageView;

public interface SlopeChartView extends MessageView{

    /**
     * 关闭坡度页面
     */
    void close();

    /**
     * 显示坡度数据
     * @param points
     */
    void showSlopePoints(WorkoutSlopePointBean points);

}
