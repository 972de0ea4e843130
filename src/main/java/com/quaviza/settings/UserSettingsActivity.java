/*
 * Shows the signed-in user's profile and opens its editing screens for nickname, phone (via a web
 * page), password, avatar and logout. setUserInfo refreshes the avatar, nickname and masked phone
 * from the application-wide user on every onResume, so edits made elsewhere show on return. The
 * avatar flow runs showSelectPhotoDialog, then doHandlerPhoto, then an optional camera capture
 * followed by a crop, then onActivityResult. All of these steps share photoUri as the one file
 * written and decoded. uploadUserPhoto sends the image as URL-encoded Base64 and, on success,
 * stores and shows the server's HeadImg address.
 */
package com.quaviza.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.cache.SharedUtils;
import com.quaviza.http.HttpAPI;
import com.quaviza.http.ImageLoader;
import com.quaviza.login.LoginActivity;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.nbvolunteer.WebViewActivity;
import com.quaviza.util.Logger;
import com.quaviza.views.RoundImageView;
import com.quaviza.views.ToastMaker;
import com.quaviza.views.dialog.animation.BounceEnter.BounceTopEnter;
import com.quaviza.views.dialog.animation.SlideExit.SlideBottomExit;
import com.quaviza.views.dialog.dialog.entity.DialogMenuItem;
import com.quaviza.views.dialog.dialog.listener.OnBtnClickL;
import com.quaviza.views.dialog.dialog.listener.OnOperItemClickL;
import com.quaviza.views.dialog.dialog.widget.NormalDialog;
import com.quaviza.views.dialog.dialog.widget.NormalListDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = UserSettingsActivity.class.getSimpleName();
	
	/**
	 * These are request codes for startActivityForResult. The crop step reuses
	 * SELECT_PIC_BY_PICK_PHOTO, so both photo paths end in the same onActivityResult branch.
	 */
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;//调用照相机
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;//选择图片
	private RoundImageView userPhoto;
	/**
	 * Points at upload/upload.jpeg on external storage. It is set in doHandlerPhoto, passed as
	 * EXTRA_OUTPUT to the camera and crop, and later decoded for upload.
	 */
	private Uri photoUri;
	private TextView nickName,phoneNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		setActionTitle(R.string.personal_center);
		initView();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  // Runs here rather than in onCreate so the views pick up changes made in
	  // UserInfoModifyActivity whenever this screen comes back to the front.
	  setUserInfo();
	 }
	
	private void initView(){
		findViewById(R.id.cell_title).setOnClickListener(this);
		findViewById(R.id.cell_btn01).setOnClickListener(this);
		findViewById(R.id.cell_btn03).setOnClickListener(this);
		findViewById(R.id.cell_btn05).setOnClickListener(this);	
		findViewById(R.id.btn_logout).setOnClickListener(this);
		
		nickName = (TextView)findViewById(R.id.nick_name);
		phoneNum = (TextView)findViewById(R.id.phone_number);
		userPhoto = (RoundImageView)findViewById(R.id.user_photo);
	}
	
	private void setUserInfo(){
		ImageLoader.loadImage(getApplicationContext(), LocalApplication.getInstance().user.getHeadImg(), userPhoto,R.drawable.icon_default_user_photo);
		nickName.setText(LocalApplication.getInstance().user.getUserName());
		// The mask needs mobile to have at least seven characters. For an 11-digit number,
		// substring(0,3) keeps the first 3 digits, "****" replaces digits 4 to 7, and substring(7)
		// keeps the last 4.
		String mobile = LocalApplication.getInstance().user.getMobile();
		//mask the middle digits of the phone number
		phoneNum.setText(new StringBuilder(mobile.substring(0, 3)).append("****").append(mobile.substring(7, mobile.length())).toString());
	}
		
	private void showSelectPhotoDialog(){
		ArrayList<DialogMenuItem> menuItems = new  ArrayList<DialogMenuItem>();
		menuItems.add(new DialogMenuItem(getString(R.string.take_photo),0));
		menuItems.add(new DialogMenuItem(getString(R.string.select_photo_from_gallery),0));
		final NormalListDialog dialog =   new NormalListDialog(this, menuItems);
		 dialog.title(R.string.photo_from)
		 	   .titleBgColor(Color.parseColor("#00b3b3"))
		 	   .showAnim(new BounceTopEnter())
               .dismissAnim(new SlideBottomExit())
		 	   .show();
		 
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera entry, since it was added first; any other position is
				// treated as the gallery.
				if(position==0)doHandlerPhoto(SELECT_PIC_BY_TAKE_PHOTO);
				else doHandlerPhoto(SELECT_PIC_BY_PICK_PHOTO);
				dialog.dismiss();
			}
		});	
	}
	
	private void doHandlerPhoto(int type){
		try{
	        //保存裁剪后的图片文件
	        File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
	        // The directory and an empty file are created first, so the camera and crop intents
	        // get a concrete file URI to write into. Any exception here ends in the catch, which
	        // logs and shows a toast.
	        if(!pictureFileDir.exists()){
	            pictureFileDir.mkdirs();
	        }
	        // Every pick reuses the same file name, so only the latest image is kept.
	        File picFile = new File(pictureFileDir, "upload.jpeg");
	        if(!picFile.exists()){
	       	    picFile.createNewFile();
	        }
	        photoUri = Uri.fromFile(picFile);
       
        if(type == SELECT_PIC_BY_PICK_PHOTO){
        	// The gallery pick carries the crop extras itself, so its result is already the
        	// cropped image written to photoUri.
        	Intent intent = getCropImageIntent();
        	startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
        }else{
        	Intent cameraIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        	// The camera writes the full photo to photoUri; onActivityResult then sends it on to
        	// cropping.
        	startActivityForResult(cameraIntent, SELECT_PIC_BY_TAKE_PHOTO);
        }
		}catch (Exception e) {
			Log.i("HandlerPicError","处理图片出现错误");
			ToastMaker.showShortToast("处理图片出现错误");
		}
	}
	
	public Intent getCropImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        setIntentParams(intent);
        return intent;
	}
	
	private void cropImageUriByTakePhoto() {
       // Crops the camera photo in place, since both the data URI and EXTRA_OUTPUT are photoUri.
       Intent intent = new Intent("com.android.camera.action.CROP");
       intent.setDataAndType(photoUri, "image/*");
       setIntentParams(intent);
       startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	/**
	 * Requests a square 1:1 crop scaled to 500 by 500 pixels, saved as JPEG to photoUri. Because
	 * return-data is false, the image is not asked for inside the result intent.
	 */
	private void setIntentParams(Intent intent){
	   intent.putExtra("crop", "true");
       intent.putExtra("aspectX", 1);
       intent.putExtra("aspectY", 1);
       intent.putExtra("outputX", 500);
       intent.putExtra("outputY", 500);
       intent.putExtra("noFaceDetection", false);
       intent.putExtra("scale", true);
       intent.putExtra("return-data", false);
       intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
       intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
	
	/**
	 * Returns null if the stream cannot be opened or read, or if BitmapFactory cannot decode it.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private void uploadUserPhoto(Bitmap bm){
		final Dialog dialog = GetDialog(getString(R.string.submitting));
		dialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			// Uses the same MODIFY_USER_INFO request shape as UserInfoModifyActivity, but with
			// Type HEAD_IMG and only Img filled.
			jsonObject.put("Type", HttpAPI.HEAD_IMG);
			jsonObject.put("Name", "");
			// The Base64 text is URL-encoded as UTF-8 before going into the JSON. The
			// UnsupportedEncodingException catch below covers this call.
			jsonObject.put("Img", URLEncoder.encode(SharedUtils.bitmapToBase64(bm), "UTF-8"));
			jsonObject.put("OldPassword", "");
			jsonObject.put("NewPassword", "");
			jsonObject.put("IdentityNumber", "");
			jsonObject.put("UserName", "");
			Map<String, String> param = LocalApplication.getInstance().httpUtils.getRequestParams(jsonObject);
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.MODIFY_USER_INFO, param,
					new Response.Listener<String>() {
						
						@Override
						public void onResponse(String response) {
							Logger.d(TAG, "uploadUserPhoto:"+response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.getString("RetCode");
								if(HttpAPI.RESPONSE_OK.equals(code)){
									ToastMaker.showShortToast(R.string.settings_successed);
									// The returned HeadImg address is cached on the user and also
									// loaded straight into userPhoto, so the new avatar shows
									// without waiting for onResume.
									LocalApplication.getInstance().user.setHeadImg(jsonObject.getString("HeadImg"));
									Picasso.with(getApplicationContext())
								       .load(jsonObject.getString("HeadImg"))
								       .into(userPhoto);
								}else if(HttpAPI.RESPONSE_TOKEN_TIME_OUT.equals(code)){
									// Unlike the modify screen, an expired token opens login here
									// without a toast.
									openActivity(LoginActivity.class);
									
								}else{
									ToastMaker.showShortToast(jsonObject.getString("RetMsg"));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}finally {
								dialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
					      if (error.networkResponse != null && error.networkResponse.data != null) {
					    	  ToastMaker.showShortToast(new String(error.networkResponse.data));
					      }
					      dialog.dismiss();
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	}	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cell_title:
			showSelectPhotoDialog();
			break;
		case R.id.cell_btn01:
			// Opens UserInfoModifyActivity in nickname mode through the modify_type extra.
			goSettings(HttpAPI.NICK_NAME);
			break;
		case R.id.cell_btn03:
			Bundle bundle = new Bundle();
			// The phone change is a web page selected by pageId rather than a native screen.
			bundle.putInt("pageId", HttpAPI.PAGE_MODIFY_PHONE);
			openActivity(WebViewActivity.class, bundle);	
			break;
		case R.id.cell_btn05:
		   Intent pwdIntent = new Intent();
		   pwdIntent.setClass(this, PwdChangeActivity.class);
		   startActivity(pwdIntent);
		   break;
		case R.id.btn_logout:
			showExitDialog();
			break;
		default:
			break;
		}
	}
	
	private void showExitDialog(){
		final NormalDialog dialog = new NormalDialog(this);
		dialog.isTitleShow(false)
	    .bgColor(Color.parseColor("#ffffff"))
	    .cornerRadius(5)
	    .content("是否确定退出程序?")
	    .contentGravity(Gravity.CENTER)
	    .contentTextColor(Color.parseColor("#000000"))
	    .dividerColor(Color.parseColor("#222222"))
	    .btnTextSize(15.5f, 15.5f)
	    .btnTextColor(Color.parseColor("#000000"), Color.parseColor("#000000"))
	    .btnPressColor(Color.parseColor("#2B2B2B"))
	    .widthScale(0.85f)
	    .showAnim(new BounceTopEnter())
      	.dismissAnim(new SlideBottomExit())
	    .show();
		// The first button only closes the dialog. The second logs out by removing the stored
		// password, clearing the user data and token, and finishing this screen.
		dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                    	SharedUtils.removeData(UserSettingsActivity.this, "user_password_key");
        				LocalApplication.getInstance().user.clearUser();
        				LocalApplication.getInstance().user.cleanUserToken();
        				finish();
                    }
                }
        );
	}
	
	private void goSettings(int type){
		Intent intent = new Intent();
		intent.setClass(this, UserInfoModifyActivity.class);
		intent.putExtra("modify_type", type);
		startActivity(intent);	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PIC_BY_TAKE_PHOTO:
			// A cancelled capture does nothing. A successful one starts the crop, whose result
			// arrives under SELECT_PIC_BY_PICK_PHOTO.
			if(resultCode == RESULT_OK){
				try {
					cropImageUriByTakePhoto();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			try {
				// The image is read from photoUri rather than from data, because both the gallery
				// crop and the camera crop were told to write there.
				if(resultCode == RESULT_OK &&photoUri!=null){
					uploadUserPhoto(decodeUriAsBitmap(photoUri));
				}
				// This break sits inside the try. If an exception is thrown, control falls through
				// to the default case, which also breaks.
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		
	}
}
