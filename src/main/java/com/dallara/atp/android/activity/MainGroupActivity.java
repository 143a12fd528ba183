/*
 * Hosts the app's five bottom tabs in one screen: each tab's activity runs through the local
 * activity manager, and its window's decor view is placed into one of two containers. The first
 * tab gets its own container and stays attached; the others are swapped in one at a time. onCreate
 * builds the tabs, shows tab 0 and registers a receiver. It then acts on launch extras: it may
 * open login or registration or a goods, share or topic page, and it either re-logs in from saved
 * credentials in the background or opens the not-logged-in screen. The middle tab opens a photo
 * dialog instead of a page, and onActivityResult chains pick or capture, then crop, then post.
 */
package com.dallara.atp.android.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainGroupActivity extends ActivityGroup{

	/**
	 * Action mainReceiver listens for; a sender whose "action" extra is "quit" switches to the tab
	 * given in the "index" extra.
	 */
	public static final String MAIN_ACTION_RECEIVER="com.dallara.atp.android.activity.MainGroupActivity";
	/**
	 * Sent with no extras after every tab switch and after each cart refresh in onResume.
	 */
	public static final String MAIN_CART_ACTION_RECEIVER="com.dallara.atp.android.activity.MainGroupActivity.cart";

	/**
	 * Shows the decor view of the current non-first tab; it is emptied on every switch to such a
	 * tab.
	 */
	private LinearLayout container;
	/**
	 * Shows tab 0's view, which is added once and afterwards only shown or hidden.
	 */
	private LinearLayout mainContainer;
	private LinearLayout bottomList;
	/**
	 * These arrays are indexed by tab position 0 to 4 and must keep the same length and order;
	 * index 2 is the middle post button, which has an empty name.
	 */
	private String[] tabNames={"首页", "分类","", "晒吧","我"};
	private int[] tabIconResIds = { R.drawable.tab_topic_icon_, R.drawable.tab_category_icon_,R.drawable.add_share_icon,
			R.drawable.tab_share_icon_, R.drawable.tab_my_icon_ };
	private int[] tabIconResClickedIds = { R.drawable.tab_topic_icon, R.drawable.tab_category_icon, R.drawable.add_share_icon,
			R.drawable.tab_share_icon, R.drawable.tab_my_icon };
	/**
	 * Entry 2 is null, so switchActivity must never get index 2, since it calls toString on this
	 * entry.
	 */
	private Class[] clazzs={AllTypesActivity.class,CategoryActivity.class,null,DiscoveryAllTypeActivity.class,MeActivity.class};
	private ArrayList<View> tabsView=new ArrayList<View>();
	/**
	 * Caches each started tab's window by index, so a tab activity is started once and reused on
	 * later switches.
	 */
	private HashMap<Integer,Window> activityMap=new HashMap<Integer,Window>();
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Starts at 0 to match the switchActivity(0) call in onCreate; changeBackgroud reads it to
	 * pick the highlighted tab.
	 */
	private int currentIndex;
	private long clickTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		container=(LinearLayout) findViewById(R.id.body);
		mainContainer=(LinearLayout) findViewById(R.id.Mainbody);
		bottomList=(LinearLayout) findViewById(R.id.bottomlist);
		// Tabs must exist before the first switch, because changeBackgroud walks tabsView to set
		// icons and colors.
		addTabs();
		switchActivity(0);

		mAbHttpUtil=AbHttpUtil.getInstance(this);
		
		// mainReceiver is set by a field initializer, so it is already non-null here.
		if(mainReceiver!=null){
			registerReceiver(mainReceiver, new IntentFilter(MAIN_ACTION_RECEIVER));
		}

		// A "type" of 1 opens login. A type of 2 opens registration with request code 111, which
		// onActivityResult follows with login on RESULT_OK. Other values do nothing.
		int type = getIntent().getIntExtra("type", 0);
		Intent i = null;
		switch (type) {
		case 0:
			break;
		case 1:
			i = new Intent(MainGroupActivity.this, LoginActivity.class);
			startActivity(i);
			break;
		case 2:
			i = new Intent(MainGroupActivity.this, RegisterActivity.class);
			startActivityForResult(i, 111);
			break;
		default:
			break;
		}
		
		// Open the goods, share or topic named in the extra info ("key=id")
		try{
			// getExtras() is null when the intent has no extras; the exception that follows is
			// caught below and the whole block is skipped.
			String extInfo=getIntent().getExtras().getString("_wxappextendobject_extInfo");
			if(extInfo != null){
				if(extInfo.startsWith("goods_id")){
					CategoryGoodsBean goods_bean = new CategoryGoodsBean();
					// The id is everything after the first "=", so "goods_id=42" gives "42"; with
					// no "=" indexOf is -1 and the whole string is used.
					goods_bean.goods_id = extInfo.substring(extInfo.indexOf("=")+1);
					Intent goods_i = new Intent(MainGroupActivity.this, GoodsDetailActivity.class);
					goods_i.putExtra("goods", goods_bean);
					startActivity(goods_i);
				}else if(extInfo.startsWith("share_id")){
					Intent share_i = new Intent(MainGroupActivity.this, ShareDetailActivity.class);
					share_i.putExtra("share_id", extInfo.substring(extInfo.indexOf("=")+1));
					startActivity(share_i);
				}else if(extInfo.startsWith("topic_id")){
					Intent topic_i = new Intent(MainGroupActivity.this, TopicDetailActivity.class);
					TopicBean topicBean = new TopicBean();
					topicBean.topic_id = extInfo.substring(extInfo.indexOf("=")+1);
					topicBean.title = "";
					topic_i.putExtra("bean",topicBean);
					startActivity(topic_i);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// With a stored user id, the saved name and password are posted to log in again. Only a
		// "success" result replaces the app's user info; errors and parse failures are ignored,
		// leaving the current info in place.
		if(!TextUtils.isEmpty(MyApplication.getCurrentUserId())){
			SharedPreferences sp=getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			String loginName=sp.getString("loginName", "");
			String loginPassword=sp.getString("loginPassword", "");
			if(!(TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPassword))){
				AbRequestParams params = new AbRequestParams();
				params.put("pwd", loginPassword);
				mAbHttpUtil.post(String.format("https://api.shop.example/ClientApi/user.php?act=do_login&debug=true&api_version=1.0&username=%s", 
						loginName), params, new AbStringHttpResponseListener(){

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try{
									JSONObject root=new JSONObject(content);
									String result=root.getString("result");
									if(TextUtils.equals(result, "success")){
										ResponseBean.UserInfoResponse userResponse = new Gson().fromJson(content, ResponseBean.UserInfoResponse.class);
										MyApplication.setUserInfo(userResponse.info);
									}
								}catch(Exception e){ }
							}
					
				});				
			}
		}else{
			// Without a current user id, the not-logged-in screen opens with isFirst set to true.
			Intent unloginIntent=new Intent(MainGroupActivity.this,UnLoginActivity.class);
			unloginIntent.putExtra("isFirst", true);
			startActivity(unloginIntent);
		}
	}

	@Override
	public void onBackPressed() {
		// clickTime is refreshed only within 2000 ms of its last value; back is passed to the
		// superclass either way.
		if((System.currentTimeMillis()-clickTime)<2000){
			clickTime=System.currentTimeMillis();
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// A logged-in user's cart is fetched. A non-empty goods list is stored in
		// MyApplication.cartInfo and its size shown on the badge; an empty list clears both. The
		// cart broadcast is sent in either case, and a response that fails to parse changes
		// nothing. Without user info the badge is cleared at once.
		if(MyApplication.getUserInfo()!=null){
			mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/cart.php?act=list&debug=true&api_version=1.0&user_id=%s",
					MyApplication.getUserInfo().user_id), new AbStringHttpResponseListener(){

						@Override
						public void onSuccess(int statusCode, String content) {
							try{
								ResponseBean.CartInfoResponse cartInfoResponse = new Gson().fromJson(content, ResponseBean.CartInfoResponse.class);
								
								if(cartInfoResponse.info.goods_list.size()>0){
									MyApplication.cartInfo=cartInfoResponse.info;
									setShopCartCount(MyApplication.cartInfo.goods_list.size());
									sendBroadcast(new Intent(MAIN_CART_ACTION_RECEIVER));
								}else{
									MyApplication.cartInfo=null;
									setShopCartCount(0);
									sendBroadcast(new Intent(MAIN_CART_ACTION_RECEIVER));
								}
							}catch(Exception e){ 
								e.printStackTrace();
							}
							super.onSuccess(statusCode, content);
						}
				
			});
		}else{
			setShopCartCount(0);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void addTabs(){
		// Width 0 with weight 1 gives each tab item an equal share of the bar's width.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight=1;
		View tabItem;
		for(int i=0;i<tabIconResIds.length;i++){
			final int index=i;
			// The middle item uses its own layout with no name view, so later lookups of tab_name
			// for it return null and are skipped.
			if(i==2){
				tabItem=getLayoutInflater().inflate(R.layout.tab_item_middle, null);
			}
			else{
				tabItem=getLayoutInflater().inflate(R.layout.tab_item, null);
				TextView tabName=(TextView) tabItem.findViewById(R.id.tab_name);
				tabName.setText(tabNames[i]);
			}
			View tabIcon=tabItem.findViewById(R.id.tab_icon);
			tabIcon.setBackgroundResource(tabIconResIds[i]);
			bottomList.addView(tabItem,params);
			tabsView.add(tabItem);
			tabItem.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The profile tab and the post button need a login; without one the
					// not-logged-in screen opens instead.
					if((index==4 || index==2) && !MyApplication.checkLogin()){
						Intent intent = new Intent(MainGroupActivity.this, UnLoginActivity.class);
						startActivity(intent);
					}
					else{
						if(index==2){
							RelativeLayout actionLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_post,null);
							final Dialog dialog=new AlertDialog.Builder(MainGroupActivity.this).create();
							dialog.show();
							dialog.getWindow().setContentView(actionLayout);
							
							View.OnClickListener onClickListener=new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try{
										Intent intent = null;
										switch (v.getId()) {
										// Picks an existing image from the media store; the result
										// comes back under PHOTO_PICKED_WITH_DATA.
										case R.id.action_album:
											intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
											dialog.dismiss();
											break;
										case R.id.action_camera:
											try{
												// The capture goes to a file URI from Util. Its path
												// is kept in mCapureFilenameString because
												// onActivityResult hands that field, not the result
												// intent, to the cropper.
												Uri uri = Util.getOutputImageFileUri(MainGroupActivity.this);
												mCapureFilenameString = uri.getPath();
												intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
												intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
												startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
											}catch(Exception e){
												e.printStackTrace();
											}
											dialog.dismiss();
											break;
										case R.id.close:
											dialog.dismiss();
											break;
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							};
							actionLayout.findViewById(R.id.action_album).setOnClickListener(onClickListener);
							actionLayout.findViewById(R.id.action_camera).setOnClickListener(onClickListener);
							actionLayout.findViewById(R.id.close).setOnClickListener(onClickListener);
							dialog.show();
						}
						else if(currentIndex!=index){
							currentIndex=index;
							switchActivity(index);
							if(currentIndex==4){
								Intent refreshIntent=new Intent("com.dallara.atp.android.activity.MeActivity.refresh");
								sendBroadcast(refreshIntent);
							}
						}
					}
				}
				
			});
		}
	}

	/**
	 * Static, so one capture path is shared by all instances; it holds the path between starting
	 * the camera and its result.
	 */
	private static String mCapureFilenameString;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are passed straight to the superclass. Album or camera
		// leads to the cropper, and the crop result's "path" leads to the post screen.
		if(resultCode==RESULT_OK) {
			switch(requestCode){
			case 111:
				Intent intent = new Intent(MainGroupActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case Constants.PHOTO_PICKED_WITH_DATA:
				Uri selectedImage = data.getData();
				intent = new Intent(MainGroupActivity.this,CropperActivity.class);
				intent.putExtra("path",Util.getRealPathFromURI(MainGroupActivity.this, selectedImage));
				startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
				break;
			case Constants.CAMERA_CROP_DATA:
				intent = new Intent(MainGroupActivity.this,PostShareActivity.class);
				intent.putExtra("path",data.getStringExtra("path"));
				// Request code 0 has no case here, so the post screen's result is only passed to
				// the superclass.
				startActivityForResult(intent, 0);
				break;
			case Constants.CAMERA_WITH_DATA:
				intent = new Intent(MainGroupActivity.this,CropperActivity.class);
				intent.putExtra("path", mCapureFilenameString);
				startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void changeBackgroud() {
		// The tab at currentIndex gets its clicked icon and orange text; every other tab gets its
		// default icon and the normal text color.
		for(int i=0;i<tabsView.size();i++){
			View tabView=tabsView.get(i);
			View tabIcon=tabView.findViewById(R.id.tab_icon);
			if(i==currentIndex){
				tabIcon.setBackgroundResource(tabIconResClickedIds[i]);
			}
			else{
				tabIcon.setBackgroundResource(tabIconResIds[i]);
			}
			TextView tabName=(TextView) tabView.findViewById(R.id.tab_name);
			if(tabName!=null){
				if(i==currentIndex)
					tabName.setTextColor(getResources().getColor(R.color.orange1));
				else
					tabName.setTextColor(getResources().getColor(R.color.textcolor_2));
			}
		}
		
	}
	/**
	 * Callers set currentIndex first, because changeBackgroud reads it to decide which tab to
	 * highlight.
	 */
	private void switchActivity(int index){
		changeBackgroud();
		Intent intent=new Intent(this, clazzs[index]);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window subActivity;
		if(activityMap.containsKey(index)){
			subActivity=activityMap.get(index);
		}else{
			// The class's toString, such as "class ...CategoryActivity", serves as each tab's
			// unique id in the local activity manager.
			subActivity=getLocalActivityManager().startActivity(clazzs[index].toString(), intent);
			activityMap.put(index, subActivity);
		}
		// Tab 0's view is attached only while mainContainer is empty and is merely hidden later,
		// so its state stays on screen.
		if(index==0){
			if(mainContainer.getChildCount()==0){
				mainContainer.addView(subActivity.getDecorView(),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			}
			mainContainer.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
			
		}else{
			mainContainer.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			// Detaches the previous tab's decor view first; adding a view that still has a parent
			// throws IllegalStateException.
			container.removeAllViews();
			container.addView(subActivity.getDecorView(),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		}
		sendBroadcast(new Intent(MAIN_CART_ACTION_RECEIVER));
	}
	
	@Override
	protected void onDestroy() {
		if(mainContainer!=null){
			unregisterReceiver(mainReceiver);
		}
		super.onDestroy();
	}
	
	private void setShopCartCount(int size){
		// The count badge lives on the middle item at index 2; zero shows empty text instead of
		// "0".
		TextView tabNum=(TextView) tabsView.get(2).findViewById(R.id.tab_num);
		if(tabNum!=null){
			if(size==0){
				tabNum.setText("");
			}else{
				tabNum.setText(String.valueOf(size));
			}
		}
	}

	
	private BroadcastReceiver mainReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A "quit" action clears the badge and switches to the "index" extra, which defaults
			// to tab 0; any other "action" is ignored.
			if(intent.getAction().equals(MAIN_ACTION_RECEIVER)){
				if(TextUtils.equals(intent.getStringExtra("action"), "quit")){
					currentIndex=intent.getIntExtra("index", 0);
					setShopCartCount(0);
					switchActivity(currentIndex);
					changeBackgroud();
				}else{
					return;
				}
			}
		}
	};
}
