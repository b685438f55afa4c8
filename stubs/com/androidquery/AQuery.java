/*
 * Stand-in for android-query's AQuery class: the served android-query 0.25.9 lacks the
 * post(url, contentHeader, entity, type, callback) form that the app calls everywhere (a later,
 * unserved release has it). This class has the served AQuery's constructors and that one method,
 * which hands the request on to the served AbstractAQuery, as its put(...) does for PUT.
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;

import org.apache.http.HttpEntity;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View view) {
		super(view);
	}

	public AQuery(Context context) {
		super(context);
	}

	public AQuery(Activity act, View root) {
		super(act, root);
	}

	/** POSTs the entity with the given Content-Type and delivers the reply to the callback. */
	public <K> AQuery post(String url, String contentHeader, HttpEntity entity, Class<K> type, AjaxCallback<K> callback) {
		callback.url(url).type(type).method(Constants.METHOD_POST).header("Content-Type", contentHeader)
				.param(Constants.POST_ENTITY, entity);
		return ajax(callback);
	}
}
