/*
 * Sends each AndroidQuery response to the subclass's myCallback. The exception is an error string
 * that Gson parses into an AjaxStatusError with code -10000: then QuitActivity starts with extras
 * type 4, code 6 and the error message, and myCallback is skipped. Subclasses supply the Context
 * that launches that activity.
 */
package com.quarebex.bchat.Interfaces;

import android.content.Context;
import android.content.Intent;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.QuitActivity;
import com.quarebex.bchat.SeiviceReturn.AjaxStatusError;

/**
 * JSONObject is a type parameter here, not the org.json class, so each subclass picks the type
 * that callback casts to.
 */
public abstract class BaseAjaxCallback<JSONObject> extends AjaxCallback<JSONObject>
{
  public Context context;
  
  public BaseAjaxCallback(Context c){
	  this.context=c;
  }
  
  @Override
  public void callback(String url, Object jb, com.androidquery.callback.AjaxStatus status)
  {
    String errString = status.getError();
    if(errString == null)
    {
      myCallback(url, (JSONObject) jb, status);
    }
    else
    {
      Gson gson = new Gson();
      try
      {
        AjaxStatusError ae = gson.fromJson(errString, AjaxStatusError.class);
        if(ae != null)
        {
          if(ae.error.code == -10000)
          {
        	  Intent qIntent=new Intent(context, QuitActivity.class);
        	  qIntent.putExtra("type", 4);
        	  qIntent.putExtra("code", 6);
        	  qIntent.putExtra("msg", ae.error.message);
        	  context.startActivity(qIntent);
          }
          else
          {
            myCallback(url, (JSONObject) jb, status);
          }
        }
      }
      catch(Exception e)
      {
        myCallback(url, (JSONObject) jb, status);
      }
    }  
  }
  
  public abstract void myCallback(String url, JSONObject jb, AjaxStatus status);
}
