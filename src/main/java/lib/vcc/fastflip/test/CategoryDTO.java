/*
 * Carries one news or category item as 25 String fields with plain getters and setters, and moves
 * it between Android components through Parcel. writeToParcel and the Parcel constructor walk the
 * same 25 fields in the same order, which the format relies on since a Parcel stores values by
 * position, not by name; CREATOR is the entry point the platform calls to rebuild an item. A null
 * field is written as an empty string, so it comes back as "" rather than null. equals compares
 * only some of the fields.
 */
package lib.vcc.fastflip.test;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryDTO implements Parcelable {

	/**
	 * Parcelable makes no use of serialVersionUID; inside this class the value is only returned by
	 * getSerialversionuid.
	 */
	private static final long serialVersionUID = 682875634152417594L;

	/**
	 * Every field, including counts and sizes such as commentsCount and avatarWidth, is held as a
	 * String, and each stays null until set.
	 */
	private String id;
	private String title;
	private String commentsCount;
	private String sapo;
	private String image;
	private String smallimage;
	private String linkURL;
	private String type;
	private String siteName;
	private String siteLogo;
	private String avatar;
	private String avatarType;
	private String avatarHeight;
	private String avatarWidth;
	private String avatarFocus;
	private String catId;
	private String channel;
	private String subtitle;
	private String newsId;
	private String publishedDate;
	private String publishedDateDB;
	private String publishedDateFormated;
	private String source;
	private String catParent;
	private String mobileDomain;

	/**
	 * Leaves every field null; the setters fill it in.
	 */
	public CategoryDTO() {
		super();
	}

	/**
	 * Parcelling part
	 * */
	public CategoryDTO(Parcel in) {
		// Reads must follow writeToParcel one for one, type first and mobileDomain last.
		// Inserting, dropping or swapping one read shifts every later field; for example, reading
		// title before subtitle would swap their values.
		this.type = in.readString();
		this.siteName = in.readString();
		this.siteLogo = in.readString();
		this.avatar = in.readString();
		this.avatarType = in.readString();
		this.avatarFocus = in.readString();
		this.avatarHeight = in.readString();
		this.avatarWidth = in.readString();
		this.catId = in.readString();
		this.channel = in.readString();
		this.commentsCount = in.readString();
		this.id = in.readString();
		this.image = in.readString();
		this.smallimage = in.readString();
		this.linkURL = in.readString();
		this.newsId = in.readString();
		this.publishedDate = in.readString();
		this.publishedDateDB = in.readString();
		this.publishedDateFormated = in.readString();
		this.sapo = in.readString();
		this.source = in.readString();
		this.subtitle = in.readString();
		this.title = in.readString();
		this.catParent = in.readString();
		this.mobileDomain = in.readString();
	}

	/* Placeholder item with default values; the argument is ignored */

	public CategoryDTO(String object) {

		// type and subtitle are the only fields not assigned here, so they stay null and become ""
		// after a Parcel round trip.
		this.newsId = "1";
		this.siteName = "Sohanews";
		this.avatar = "Sohanews";
		this.title = "1";
		this.avatarWidth = "";
		this.sapo = "1";
		this.commentsCount = "0";
		this.catId = "1";
		this.image = "";
		this.smallimage = "";
		this.linkURL = "";
		this.channel = "1";
		this.avatarType = "";
		this.avatarFocus = "";
		this.siteLogo = "";
		this.avatarHeight = "";
		this.source = "";
		this.publishedDate = "";
		this.publishedDateFormated = "";
		this.publishedDateDB = "";
		this.id = "1";
		this.catParent = "";
		this.mobileDomain = "";
	}

	/**
	 * The getters and setters below store and return references as given, with no checks or
	 * conversion.
	 */
	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteLogo() {
		return siteLogo;
	}

	public void setSiteLogo(String siteLogo) {
		this.siteLogo = siteLogo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarType() {
		return avatarType;
	}

	public void setAvatarType(String avatarType) {
		this.avatarType = avatarType;
	}

	public String getAvatarFocus() {
		return avatarFocus;
	}

	public void setAvatarFocus(String avatarFocus) {
		this.avatarFocus = avatarFocus;
	}

	public String getAvatarHeight() {
		return avatarHeight;
	}

	public void setAvatarHeight(String avatarHeight) {
		this.avatarHeight = avatarHeight;
	}

	public String getAvatarWidth() {
		return avatarWidth;
	}

	public void setAvatarWidth(String avatarWidth) {
		this.avatarWidth = avatarWidth;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getPublishedDateDB() {
		return publishedDateDB;
	}

	public void setPublishedDateDB(String publishedDateDB) {
		this.publishedDateDB = publishedDateDB;
	}

	public String getPublishedDateFormated() {
		return publishedDateFormated;
	}

	public void setPublishedDateFormated(String publishedDateFormated) {
		this.publishedDateFormated = publishedDateFormated;
	}

	public String getSapo() {
		return sapo;
	}

	public void setSapo(String sapo) {
		this.sapo = sapo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCatParent() {
		return catParent;
	}

	public void setCatParent(String catParent) {
		this.catParent = catParent;
	}

	/**
	 * Static, so it is called on the class rather than on an item.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getSmallimage() {
		return smallimage;
	}

	public void setSmallimage(String smallimage) {
		this.smallimage = smallimage;
	}

	public void setMobileDomain(String mobileDomain) {
		this.mobileDomain = mobileDomain;
	}

	public String getMobileDomain() {
		return mobileDomain;
	}

	@Override
	public boolean equals(Object object) {
		// Each compared field goes through "" + value, which turns null into the text "null", so
		// two null fields count as equal without a null check; a null field also equals one
		// holding the string "null".
		CategoryDTO categoryDTOObject = (CategoryDTO) object;
		// Fifteen fields are compared; commentsCount, avatarType, avatarFocus, avatarHeight,
		// avatarWidth, the three published dates, catParent and mobileDomain are ignored, so two
		// items differing only in those are equal.
		return ("" + type).equals("" + categoryDTOObject.type)
				&& ("" + siteName).equals("" + categoryDTOObject.siteName)
				&& ("" + siteLogo).equals("" + categoryDTOObject.siteLogo)
				&& ("" + avatar).equals("" + categoryDTOObject.avatar)
				&& ("" + catId).equals("" + categoryDTOObject.catId)
				&& ("" + channel).equals("" + categoryDTOObject.channel)
				&& ("" + id).equals("" + categoryDTOObject.id)
				&& ("" + image).equals("" + categoryDTOObject.image)
				&& ("" + smallimage).equals("" + categoryDTOObject.smallimage)
				&& ("" + linkURL).equals("" + categoryDTOObject.linkURL)
				&& ("" + newsId).equals("" + categoryDTOObject.newsId)
				&& ("" + sapo).equals("" + categoryDTOObject.sapo)
				&& ("" + source).equals("" + categoryDTOObject.source)
				&& ("" + subtitle).equals("" + categoryDTOObject.subtitle)
				&& ("" + title).equals("" + categoryDTOObject.title);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors; only strings
		// are written.
		return 0;
	}

	/**
	 * Override writeToParcel / serialize the data, writing null fields as
	 * empty strings.
	 * */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing "" in place of null keeps every slot a non-null string, so the reading
		// constructor never gets null; the order here is the one the Parcel constructor reads
		// back.
		dest.writeString(this.type == null ? "" : this.type);
		dest.writeString(this.siteName == null ? "" : this.siteName);
		dest.writeString(this.siteLogo == null ? "" : this.siteLogo);
		dest.writeString(this.avatar == null ? "" : this.avatar);
		dest.writeString(this.avatarType == null ? "" : this.avatarType);
		dest.writeString(this.avatarFocus == null ? "" : this.avatarFocus);
		dest.writeString(this.avatarHeight == null ? "" : this.avatarHeight);
		dest.writeString(this.avatarWidth == null ? "" : this.avatarWidth);
		dest.writeString(this.catId == null ? "" : this.catId);
		dest.writeString(this.channel == null ? "" : this.channel);
		dest.writeString(this.commentsCount == null ? "" : this.commentsCount);
		dest.writeString(this.id == null ? "" : this.id);
		dest.writeString(this.image == null ? "" : this.image);
		dest.writeString(this.smallimage == null ? "" : this.smallimage);
		dest.writeString(this.linkURL == null ? "" : this.linkURL);
		dest.writeString(this.newsId == null ? "" : this.newsId);
		dest.writeString(this.publishedDate == null ? "" : this.publishedDate);
		dest.writeString(this.publishedDateDB == null ? ""
				: this.publishedDateDB);
		dest.writeString(this.publishedDateFormated == null ? ""
				: this.publishedDateFormated);
		dest.writeString(this.sapo == null ? "" : this.sapo);
		dest.writeString(this.source == null ? "" : this.source);
		dest.writeString(this.subtitle == null ? "" : this.subtitle);
		dest.writeString(this.title == null ? "" : this.title);
		dest.writeString(this.catParent == null ? "" : this.catParent);
		dest.writeString(this.mobileDomain == null ? "" : this.mobileDomain);
	}

	/**
	 * Android looks up this public static field named CREATOR to turn parcel data back into items;
	 * createFromParcel hands the Parcel to the reading constructor.
	 */
	public static final Parcelable.Creator<CategoryDTO> CREATOR = new Parcelable.Creator<CategoryDTO>() {
		public CategoryDTO createFromParcel(Parcel in) {
			return new CategoryDTO(in);
		}

		// Allocates an array of the given size whose slots all start null.
		public CategoryDTO[] newArray(int size) {
			return new CategoryDTO[size];
		}
	};
}
