/*
 * Plain serializable record of a single comment, with public fields and no behaviour.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 8604047034506769815L;
	public String id_value; //商品id
    public String content; //评论内容
    public int comment_rank; //评论等级
    public long add_time; //评论时间
}
