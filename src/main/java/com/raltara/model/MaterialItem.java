/*
 * Holds one theme material entry: names, image and video URLs, and integer flags, built from a
 * server JSON object by fromJson. Text and media fields come from a nested "material" object,
 * while position and flag fields are read from the outer object. The class is Serializable so an
 * entry can be passed whole.
 */
package com.raltara.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialItem implements Serializable{

	private String item_name; // 系统素材名字
	private String small_image_url; // 小图
	private String big_image_url; // 大图
	/**
	 * Filled from the JSON key "out_big_image", not "big_out_img".
	 */
	private String big_out_img;
	private String video_url; // video url
	/**
	 * Position from the top-level "index" key; 0 when absent.
	 */
	private int index;
	private int bat_id;// 此所在的分组id
	private int is_lock;// 是否有权限
	private int is_hot;// 是否热门
	private int is_new;// 是否为新
	private int sort_num;
	private int is_voice;
	/**
	 * The theme list checks this flag against 1; unset flags stay 0.
	 */
	private int is_outside;
	private String desc;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIs_voice() {
		return is_voice;
	}

	public int getIs_outside() {
		return is_outside;
	}

	public void setIs_outside(int is_outside) {
		this.is_outside = is_outside;
	}
	public String getBig_out_img() {
		return big_out_img;
	}

	public void setBig_out_img(String big_out_img) {
		this.big_out_img = big_out_img;
	}

	public void setIs_voice(int is_voice) {
		this.is_voice = is_voice;
	}

	public int getSort_num() {
		return sort_num;
	}

	public void setSort_num(int sort_num) {
		this.sort_num = sort_num;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIs_lock() {
		return is_lock;
	}

	public void setIs_lock(int is_lock) {
		this.is_lock = is_lock;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getBat_id() {
		return bat_id;
	}

	public void setBat_id(int bat_id) {
		this.bat_id = bat_id;
	}

	public String getSmall_image_url() {
		return small_image_url;
	}

	public void setSmall_image_url(String small_image_url) {
		this.small_image_url = small_image_url;
	}

	public String getBig_image_url() {
		return big_image_url;
	}

	public void setBig_image_url(String big_image_url) {
		this.big_image_url = big_image_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public MaterialItem() {
	}

	/**
	 * Returns null for null input or when any present value has the wrong type; absent or
	 * JSON-null keys just leave that field at null or 0, so {} gives an empty item.
	 */
	public static MaterialItem fromJson(JSONObject js) {
		MaterialItem item = null;
		try {
			if (js != null) {
				item = new MaterialItem();

				if (!js.isNull("material")) {
					// Throws, and so yields null, when "material" exists but is not an object.
					JSONObject material = js.getJSONObject("material");
					if (!material.isNull("item_name")) {
						item.setItem_name(material.getString("item_name"));
					}

					if (!material.isNull("small_image_url")) {
						item.setSmall_image_url(material.getString("small_image_url"));
					}
					if (!material.isNull("big_image_url")) {
						item.setBig_image_url(material.getString("big_image_url"));
					}
					if (!material.isNull("video_url")) {
						item.setVideo_url(material.getString("video_url"));
					}
					if (!material.isNull("is_outside")) {
						// getInt also accepts numbers stored as strings, e.g. "1", but throws for
						// non-numeric text.
						item.setIs_outside(material.getInt("is_outside"));
					}
					if (!material.isNull("out_big_image")) {
						item.setBig_out_img(material.getString("out_big_image"));
					}

					if (!material.isNull("desc")) {
						item.setDesc(material.getString("desc"));
					}

				}

				// These fields sit beside "material", not inside it.
				if (!js.isNull("index")) {
					item.setIndex(js.getInt("index"));
				}
				if (!js.isNull("is_lock")) {
					item.setIs_lock(js.getInt("is_lock"));
				}
				if (!js.isNull("is_voice")) {
					item.setIs_voice(js.getInt("is_voice"));
				}
				if (!js.isNull("sort_num")) {
					item.setSort_num(js.getInt("sort_num"));
				}
				if (!js.isNull("is_hot")) {
					item.setIs_hot(js.getInt("is_hot"));
				}

				if (!js.isNull("is_new")) {
					item.setIs_new(js.getInt("is_new"));
				}
				if (!js.isNull("bat_id")) {
					item.setBat_id(js.getInt("bat_id"));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A partly filled item is discarded rather than returned.
			item = null;
		}

		return item;
	}
}
