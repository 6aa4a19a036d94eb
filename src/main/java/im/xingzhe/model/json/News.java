/*
 * Carries one news item as delivered by the server, with fastjson mapping snake_case keys such as
 * "pic_url" and "comment_count" onto fields. It can also cross Android component boundaries as a
 * Parcelable. Apart from getNewsImage, which appends a fixed suffix, each accessor reads or writes
 * its field unchanged. The Parcel layout is defined twice, in writeToParcel and in the Parcel
 * constructor, and the two must agree.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 新闻
 * 
 */
public class News implements Parcelable{
	
	/**
	 * d_type and n_type are separate integer codes from the server; this class does not interpret
	 * either one.
	 */
	@JSONField(name = "d_type")
	private int dtype;
	@JSONField(name = "publish_time")
	private long publishTime;
	@JSONField(name = "title")
	private String newsTitle;
	@JSONField(name = "pic_url")
	private String newsImage;
	@JSONField(name = "content")
	private String newsDesc;
	@JSONField(name = "id")
	private int id;
	@JSONField(name = "n_type")
	private int newType;
	@JSONField(name = "click")
	private int clickCount;//点击(预览)次数
	@JSONField(name = "source")
	private String source;
	@JSONField(name = "allow_guide")
	private int allowGuide; //是否允许引导
	@JSONField(name = "guide_content")
	private String guideContent; //引导内容
	@JSONField(name = "jump")
	private String guideLink;  //引导跳转
	@JSONField(name = "allow_comment")
	private int allowComment; //是否允许评论
	@JSONField(name = "comment_count")
	private int commentCount; //一共评论的次数
	@JSONField(name = "like_count")
	private int likeCount; //点赞的次数

	/**
	 * No-argument constructor for fastjson and for callers that fill the fields through setters;
	 * every field starts at its Java default.
	 */
	public News() {
		
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDtype(int dtype) {
		this.dtype = dtype;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public int getDtype() {
		return dtype;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public int getId() {
		return id;
	}
	public int getClickCount() {
		return clickCount;
	}

	public void setNewsDesc(String newsDesc) {
		this.newsDesc = newsDesc;
	}

	public void setNewType(int newType) {
		this.newType = newType;
	}

	public String getNewsDesc() {
		return newsDesc;
	}

	public int getNewType() {
		return newType;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	/**
	 * Appends "!bangAvatar" to the stored URL on each call while the field keeps the raw value. If
	 * the field is null, the result is the text "null!bangAvatar".
	 */
	public String getNewsImage() {
		return this.newsImage + "!bangAvatar";
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	/**
	 * Expects the raw URL; a value already ending in the suffix would get it twice from the
	 * getter.
	 */
	public void setNewsImage(String newsImage) {
		this.newsImage = newsImage;
	}


	public int getAllowGuide() {
		return allowGuide;
	}

	public void setAllowGuide(int allowGuide) {
		this.allowGuide = allowGuide;
	}

	public String getGuideContent() {
		return guideContent;
	}

	public void setGuideContent(String guideContent) {
		this.guideContent = guideContent;
	}

	public String getGuideLink() {
		return guideLink;
	}

	public void setGuideLink(String guideLink) {
		this.guideLink = guideLink;
	}

	public int getAllowComment() {
		return allowComment;
	}

	public void setAllowComment(int allowComment) {
		this.allowComment = allowComment;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw newsImage field rather than getNewsImage, so a round trip through a
		// Parcel does not add the suffix again.
		dest.writeInt(this.dtype);
		dest.writeLong(this.publishTime);
		dest.writeString(this.newsTitle);
		dest.writeString(this.newsImage);
		dest.writeString(this.newsDesc);
		dest.writeInt(this.id);
		dest.writeInt(this.newType);
		dest.writeInt(this.clickCount);
		dest.writeString(this.source);
		dest.writeInt(this.allowGuide);
		dest.writeString(this.guideContent);
		dest.writeString(this.guideLink);
		dest.writeInt(this.allowComment);
		dest.writeInt(this.commentCount);
		dest.writeInt(this.likeCount);
	}

	/**
	 * Must read the fifteen values in the same order and types as writeToParcel writes them; any
	 * change to one side needs the same change to the other.
	 */
	protected News(Parcel in) {
		this.dtype = in.readInt();
		this.publishTime = in.readLong();
		this.newsTitle = in.readString();
		this.newsImage = in.readString();
		this.newsDesc = in.readString();
		this.id = in.readInt();
		this.newType = in.readInt();
		this.clickCount = in.readInt();
		this.source = in.readString();
		this.allowGuide = in.readInt();
		this.guideContent = in.readString();
		this.guideLink = in.readString();
		this.allowComment = in.readInt();
		this.commentCount = in.readInt();
		this.likeCount = in.readInt();
	}

	/**
	 * Rebuilds items through the Parcel constructor; newArray returns an array of nulls for the
	 * framework to fill.
	 */
	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel source) {
			return new News(source);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
}
