/*
 * Holds the chapter's REST fields with a getter and setter for each and copies them through a
 * Parcel. writeToParcel writes all 30 fields, and the Parcel constructor reads them back in the
 * same order with the same types. A field added or retyped must change in the same place in both
 * methods, or every later value is read wrong.
 */
package tv.buka.roomSdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course chapter (a room) as the REST API returns it, with the caller's role and whether the caller
 * has joined it. Times are epoch seconds (end 0 = no end), prices hundredths of a yuan. Field names are the
 * JSON keys, so fastjson (bean properties) and Gson (fields) map it alike. Travels in Intents as Parcelable.
 */
public class CourseEntity implements Parcelable {
    /**
     * Both ids are long and go through writeLong and readLong. Changing either type means changing
     * both Parcel methods.
     */
    private long course_id;
    private long course_chapter_id;
    private String course_chapter_alias;
    private String course_chapter_title;
    private int course_chapter_encryption;
    private String course_chapter_pwd;
    /**
     * Start and end are in seconds, so multiply by 1000 to compare them with
     * System.currentTimeMillis(). Example: start 1000 and end 4600 span one hour.
     */
    private long course_chapter_start_time;
    private long course_chapter_end_time;
    private int course_chapter_index;
    private int course_chapter_num;
    private String course_chapter_callback_url;
    private String course_title;
    private String course_content;
    private String course_thumb_url;
    private String course_code;
    /**
     * course_now_price is a long but course_share_prime_price is an int, so they use different
     * Parcel calls. Example: 1990 means 19.90 yuan.
     */
    private long course_now_price;
    private int course_share_prime_price;
    private String course_extend;
    private int course_type_id;
    private int category_id;
    private int course_is_shared;
    private int course_is_series;
    private long course_join_end_time;
    private int auto_upstage;
    /**
     * These user numbers are Strings, not numbers, and go through writeString. A null value
     * survives the Parcel as null.
     */
    private String speaker_user_num;
    private String speaker_user_name;
    private String speaker_user_avatar;
    private String assistant_user_num;
    private int role;
    private int ordered;

    /**
     * The public no-argument constructor lets the JSON parsers create an empty instance and then
     * fill its fields.
     */
    public CourseEntity() {
    }

    /**
     * This must read in exactly the order of writeToParcel. Example: an int written after
     * course_id but not read here would make the next readLong take those 4 bytes plus 4 bytes of
     * the following value.
     */
    protected CourseEntity(Parcel in) {
        course_id = in.readLong();
        course_chapter_id = in.readLong();
        course_chapter_alias = in.readString();
        course_chapter_title = in.readString();
        course_chapter_encryption = in.readInt();
        course_chapter_pwd = in.readString();
        course_chapter_start_time = in.readLong();
        course_chapter_end_time = in.readLong();
        course_chapter_index = in.readInt();
        course_chapter_num = in.readInt();
        course_chapter_callback_url = in.readString();
        course_title = in.readString();
        course_content = in.readString();
        course_thumb_url = in.readString();
        course_code = in.readString();
        course_now_price = in.readLong();
        course_share_prime_price = in.readInt();
        course_extend = in.readString();
        course_type_id = in.readInt();
        category_id = in.readInt();
        course_is_shared = in.readInt();
        course_is_series = in.readInt();
        course_join_end_time = in.readLong();
        auto_upstage = in.readInt();
        speaker_user_num = in.readString();
        speaker_user_name = in.readString();
        speaker_user_avatar = in.readString();
        assistant_user_num = in.readString();
        role = in.readInt();
        ordered = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild the object from an Intent; newArray
     * serves typed arrays.
     */
    public static final Creator<CourseEntity> CREATOR = new Creator<CourseEntity>() {
        @Override
        public CourseEntity createFromParcel(Parcel in) {
            return new CourseEntity(in);
        }

        @Override
        public CourseEntity[] newArray(int size) {
            return new CourseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format that the Parcel constructor expects.
        dest.writeLong(course_id);
        dest.writeLong(course_chapter_id);
        dest.writeString(course_chapter_alias);
        dest.writeString(course_chapter_title);
        dest.writeInt(course_chapter_encryption);
        dest.writeString(course_chapter_pwd);
        dest.writeLong(course_chapter_start_time);
        dest.writeLong(course_chapter_end_time);
        dest.writeInt(course_chapter_index);
        dest.writeInt(course_chapter_num);
        dest.writeString(course_chapter_callback_url);
        dest.writeString(course_title);
        dest.writeString(course_content);
        dest.writeString(course_thumb_url);
        dest.writeString(course_code);
        dest.writeLong(course_now_price);
        dest.writeInt(course_share_prime_price);
        dest.writeString(course_extend);
        dest.writeInt(course_type_id);
        dest.writeInt(category_id);
        dest.writeInt(course_is_shared);
        dest.writeInt(course_is_series);
        dest.writeLong(course_join_end_time);
        dest.writeInt(auto_upstage);
        dest.writeString(speaker_user_num);
        dest.writeString(speaker_user_name);
        dest.writeString(speaker_user_avatar);
        dest.writeString(assistant_user_num);
        dest.writeInt(role);
        dest.writeInt(ordered);
    }

    /**
     * The getter and setter names map to the JSON keys through fastjson, which lowercases the
     * first letter, so getCourse_id is key course_id. Renaming one changes the key.
     */
    public long getCourse_id() {
        return course_id;
    }

    public void setCourse_id(long course_id) {
        this.course_id = course_id;
    }

    public long getCourse_chapter_id() {
        return course_chapter_id;
    }

    public void setCourse_chapter_id(long course_chapter_id) {
        this.course_chapter_id = course_chapter_id;
    }

    public String getCourse_chapter_alias() {
        return course_chapter_alias;
    }

    public void setCourse_chapter_alias(String course_chapter_alias) {
        this.course_chapter_alias = course_chapter_alias;
    }

    public String getCourse_chapter_title() {
        return course_chapter_title;
    }

    public void setCourse_chapter_title(String course_chapter_title) {
        this.course_chapter_title = course_chapter_title;
    }

    public int getCourse_chapter_encryption() {
        return course_chapter_encryption;
    }

    public void setCourse_chapter_encryption(int course_chapter_encryption) {
        this.course_chapter_encryption = course_chapter_encryption;
    }

    public String getCourse_chapter_pwd() {
        return course_chapter_pwd;
    }

    public void setCourse_chapter_pwd(String course_chapter_pwd) {
        this.course_chapter_pwd = course_chapter_pwd;
    }

    /**
     * Seconds: multiply by 1000 before building a Date, which takes milliseconds.
     */
    public long getCourse_chapter_start_time() {
        return course_chapter_start_time;
    }

    public void setCourse_chapter_start_time(long course_chapter_start_time) {
        this.course_chapter_start_time = course_chapter_start_time;
    }

    public long getCourse_chapter_end_time() {
        return course_chapter_end_time;
    }

    public void setCourse_chapter_end_time(long course_chapter_end_time) {
        this.course_chapter_end_time = course_chapter_end_time;
    }

    public int getCourse_chapter_index() {
        return course_chapter_index;
    }

    public void setCourse_chapter_index(int course_chapter_index) {
        this.course_chapter_index = course_chapter_index;
    }

    public int getCourse_chapter_num() {
        return course_chapter_num;
    }

    public void setCourse_chapter_num(int course_chapter_num) {
        this.course_chapter_num = course_chapter_num;
    }

    public String getCourse_chapter_callback_url() {
        return course_chapter_callback_url;
    }

    public void setCourse_chapter_callback_url(String course_chapter_callback_url) {
        this.course_chapter_callback_url = course_chapter_callback_url;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_content() {
        return course_content;
    }

    public void setCourse_content(String course_content) {
        this.course_content = course_content;
    }

    public String getCourse_thumb_url() {
        return course_thumb_url;
    }

    public void setCourse_thumb_url(String course_thumb_url) {
        this.course_thumb_url = course_thumb_url;
    }

    public String getCourse_code() {
        return course_code;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    /**
     * Hundredths of a yuan: divide by 100.0 rather than 100 to keep the fraction, so 1990 shows as
     * 19.90.
     */
    public long getCourse_now_price() {
        return course_now_price;
    }

    public void setCourse_now_price(long course_now_price) {
        this.course_now_price = course_now_price;
    }

    /**
     * Also in hundredths, but an int. Example: 990 is 9.90 yuan.
     */
    public int getCourse_share_prime_price() {
        return course_share_prime_price;
    }

    public void setCourse_share_prime_price(int course_share_prime_price) {
        this.course_share_prime_price = course_share_prime_price;
    }

    public String getCourse_extend() {
        return course_extend;
    }

    public void setCourse_extend(String course_extend) {
        this.course_extend = course_extend;
    }

    public int getCourse_type_id() {
        return course_type_id;
    }

    public void setCourse_type_id(int course_type_id) {
        this.course_type_id = course_type_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getCourse_is_shared() {
        return course_is_shared;
    }

    public void setCourse_is_shared(int course_is_shared) {
        this.course_is_shared = course_is_shared;
    }

    public int getCourse_is_series() {
        return course_is_series;
    }

    public void setCourse_is_series(int course_is_series) {
        this.course_is_series = course_is_series;
    }

    public long getCourse_join_end_time() {
        return course_join_end_time;
    }

    public void setCourse_join_end_time(long course_join_end_time) {
        this.course_join_end_time = course_join_end_time;
    }

    public int getAuto_upstage() {
        return auto_upstage;
    }

    public void setAuto_upstage(int auto_upstage) {
        this.auto_upstage = auto_upstage;
    }

    public String getSpeaker_user_num() {
        return speaker_user_num;
    }

    public void setSpeaker_user_num(String speaker_user_num) {
        this.speaker_user_num = speaker_user_num;
    }

    public String getSpeaker_user_name() {
        return speaker_user_name;
    }

    public void setSpeaker_user_name(String speaker_user_name) {
        this.speaker_user_name = speaker_user_name;
    }

    public String getSpeaker_user_avatar() {
        return speaker_user_avatar;
    }

    public void setSpeaker_user_avatar(String speaker_user_avatar) {
        this.speaker_user_avatar = speaker_user_avatar;
    }

    public String getAssistant_user_num() {
        return assistant_user_num;
    }

    public void setAssistant_user_num(String assistant_user_num) {
        this.assistant_user_num = assistant_user_num;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getOrdered() {
        return ordered;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }
}
