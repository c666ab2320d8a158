/*
 * Sets up GalleryFinal once, when the object is built, so that both pickers share one
 * configuration. Under that configuration, crop is forced and square, and camera, edit, rotate and
 * preview are enabled. SelectSingleFromAlbum opens the album with request code 10, and
 * SelectSingleFromCamera opens the camera with request code 11. On success, each picker logs the
 * path of the first returned photo and sends it to the Unity object "SDKHandler" as
 * OnSelectPhotoResult. A failure is only logged, and Unity gets no reply.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.util.Log;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.snowcold.photo.SimpleImageLoader;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class PhotoSelecter
{
    private Activity m_Activity = null;

	public PhotoSelecter(Activity activity) 
	{
		m_Activity = activity;
		InitPhotoGallery();
	}	
	
	private void InitPhotoGallery()
	{
		ThemeConfig theme = new ThemeConfig.Builder().build();
		// Forced square crop at 512 by 512 pixels applies to every pick, whether it comes from the
		// album or the camera.
		FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableCamera(true).setEnableEdit(true)
				.setEnableCrop(true).setEnableRotate(true)
				.setEnablePreview(true).setCropSquare(true).setCropWidth(512)// 裁剪宽度
				.setCropHeight(512)// 裁剪高度
				.setForceCrop(true).build();
		SimpleImageLoader imageLoader = new SimpleImageLoader();
		CoreConfig coreConfig = new CoreConfig.Builder(m_Activity, imageLoader, theme).setDebug(false)
				.setFunctionConfig(functionConfig).build();
		// GalleryFinal.init is static and global, so the pickers below depend on the constructor
		// having run first.
		GalleryFinal.init(coreConfig);
	}

	public void SelectSingleFromAlbum()
	{
		// Request code 10 tells album picks apart from camera picks (11), though the callback
		// ignores the code.
		GalleryFinal.openGallerySingle(10,new GalleryFinal.OnHanlderResultCallback() 
		{
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) 
			{
				if ((resultList != null)) 
				{
					// Only the first entry is used, since the gallery is opened for a single
					// photo.
					Log.i("#PhotoSelect", "Select Photo Success:" + resultList.get(0).getPhotoPath());
					UnityPlayer.UnitySendMessage("SDKHandler", "OnSelectPhotoResult", resultList.get(0).getPhotoPath());
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) 
			{
				Log.i("#PhotoSelect", "Select Photo Failed:" + errorMsg);
			}
		});
	}
	
	public void SelectSingleFromCamera()
	{
		GalleryFinal.openCamera(11,new GalleryFinal.OnHanlderResultCallback() 
		{
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) 
			{
				if ((resultList != null)) 
				{
					Log.i("#PhotoSelect", "Select Photo Success:" + resultList.get(0).getPhotoPath());
					UnityPlayer.UnitySendMessage("SDKHandler", "OnSelectPhotoResult", resultList.get(0).getPhotoPath());
				}
			}
			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) 
			{
				Log.i("#PhotoSelect", "Select Photo Failed:" + errorMsg);
			}
		});
	}
	
}
