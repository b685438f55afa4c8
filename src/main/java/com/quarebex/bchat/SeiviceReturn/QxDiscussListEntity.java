/*
 * Wraps the list of QxDiscussEntity comments in a field named dyCommentors.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class QxDiscussListEntity {
	/**评论列表*/
	 public List<QxDiscussEntity> dyCommentors;// 动态的评论回复列表
}
