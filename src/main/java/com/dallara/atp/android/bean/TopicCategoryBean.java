/*
 * Holds a grid of topic categories. The outer bean has an overall width and height. Each item
 * carries its own left and top position and its own width and height, along with the category's
 * name, id and image. Both classes are Serializable with fixed serialVersionUIDs.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicCategoryBean implements Serializable {
	private static final long serialVersionUID = 8692241305636546081L;
	public int height;
	public int width;
	public ArrayList<TopicCategoryItem> items;
	
	public static class TopicCategoryItem implements Serializable {
		private static final long serialVersionUID = -7768631644011184880L;
		public int height;
		public int width;
		public int left;
		public int top;
		public String cat_name;
		public String cat_id;
		public String cat_image;
	}
}
