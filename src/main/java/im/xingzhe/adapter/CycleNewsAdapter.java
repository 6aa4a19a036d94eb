/*
 * Lists cycling news items for an AdapterView, each row showing a title, publish date, click
 * count, source and thumbnail. getView first asks the base class's listener to refresh when one of
 * the last two rows is bound. It then reuses or inflates the row and fills its ViewHolder from the
 * News at that position. Each bind sends a view event for the item, so a row scrolled back into
 * view is counted again. currentIndex is only stored and returned here.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.News;
import im.xingzhe.util.TimeFormatter;

import java.util.List;

public class CycleNewsAdapter extends CheckableBaseAdapter{
	private List<News> newsList;
	/**
	 * 当前选中的骑行资讯的新闻
	 */
	private int currentIndex;
	private String title;
	private Context context;
	public CycleNewsAdapter(List<News> list,Context context) {
		super();
		this.newsList = list;
		this.context = context;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	
	@Override
	public int getCount() {
		// newsList must not be null; the constructor stores it as given.
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 加载更多的回调
		if (editable) {
			// dirty blocks repeated refresh calls until something outside this method resets it.
			// For example, with 10 news items, position 8 or 9 fires the refresh.
			if (!dirty && position >= newsList.size() - 2
					&& listener != null) {
				dirty = true;
				listener.refresh();
			}
		}

		// With an empty list, convertView is returned exactly as passed, which may be null.
		if (newsList.size() <= 0) {
			return convertView;
		}
		News news = newsList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_cycle_news_adapter, parent, false);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} 
		// The tag is read back on both paths, so freshly inflated and recycled rows are bound the
		// same way.
		ViewHolder vh = (ViewHolder) convertView.getTag();

		// 初始化咨询条目视图
		vh.newsTitle.setText(news.getNewsTitle());
		vh.newsDate.setText(TimeFormatter.formatTime(news.getPublishTime(), 6));
		vh.newsClickCount.setText(news.getClickCount() + "");
		// An empty or null source clears the text so a recycled row never shows another item's
		// source.
		if (!TextUtils.isEmpty(news.getSource()))
			vh.newsSource.setText(news.getSource());
		else
			vh.newsSource.setText("");

		// 添加模块事件跟踪
		ModuleTracker.forNews().viewEvent()
				.itemId(String.valueOf(news.getId()))
				.send();

		// 加载资讯缩略图片
		Glide.with(context).load(news.getNewsImage()).apply(new RequestOptions().placeholder(R.drawable.ic_default_news_img)).into(vh.newsImage);
		return convertView;
	}
	
	
	/**
	 * Kept as the row's tag so recycled rows skip the view lookups.
	 */
	public class ViewHolder {
		public View itemView;
		@InjectView(R.id.newsTitle)
		TextView newsTitle;

		@InjectView(R.id.newsDate)
		TextView newsDate;
		@InjectView(R.id.newsType)
		TextView newsType;
		@InjectView(R.id.newsImage)
		ImageView newsImage;
		@InjectView(R.id.newsClickCount)
		TextView newsClickCount;
		@InjectView(R.id.newsOrigin)
		TextView newsSource;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
			ButterKnife.inject(this, itemView);
		}
	}

}
