package net.renveno.android.elements;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

/**
 * Shows one picture at a time in a full-size ImageView with a black background. It steps through a
 * list of picture names that are resolved through the resource manager.
 */
public class CPictureGallery {
	
	// the control that displays the pictures
	ImageView m_ivDisplayedPicture = null;
	// the picture displayed in the control
	int m_iDisplayedPicture = 0;
	// the list with the picture sources
	List<String> m_drlGalleryList = null;
	CResourceManager m_rmResourcesManager;
	int m_iIndex = 0;
	
	/**
	 * Constructor of the class
	 */
	public CPictureGallery(Context context, CResourceManager rmResResources) {
		m_rmResourcesManager = rmResResources;
		// we initialize gallery image view
		m_ivDisplayedPicture = new ImageView(context);
		m_drlGalleryList = new LinkedList<String>();
		RelativeLayout.LayoutParams rlpIVParams = new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		m_ivDisplayedPicture.setLayoutParams(rlpIVParams);
		m_ivDisplayedPicture.setScaleType(ScaleType.FIT_CENTER);
		m_ivDisplayedPicture.setBackgroundColor(0xff000000);
	}
	
	/**
	 * Adds a picture in the picture list
	 * @param picture The picture to be added to the list
	 */
	public void addPictureDrawable(String picture, int iIndex) {
		// Each add overwrites the shared index, so every picture is resolved with the index from
		// the most recent call.
		m_iIndex = iIndex;
		m_drlGalleryList.add(picture);
		// A picture is shown only when the view is empty, which means after construction or after
		// clearPictureList. Later adds just extend the list.
		if (m_ivDisplayedPicture.getDrawable() == null) {
			m_iDisplayedPicture = 0;
			RImage rImage = m_rmResourcesManager.getImageAttributeValue(picture, m_iIndex, null, null);
			m_ivDisplayedPicture.setImageDrawable(rImage.getValue());
		}
	}
	
	/**
	 * Clears the picture list
	 */
	public void clearPictureList() {
		// The displayed position is not reset here; the next add sets it back to 0.
		m_drlGalleryList.clear();
		m_ivDisplayedPicture.setImageDrawable(null);
	}
	
	/**
	 * Displays the next picture in the gallery picture list
	 */
	public void showNextPicture()
	{
		// Stops at the last picture. On an empty list, size() - 1 is -1, so nothing happens.
		if (m_iDisplayedPicture < (m_drlGalleryList.size() - 1)) {
			m_iDisplayedPicture++;
			RImage rImage = m_rmResourcesManager.getImageAttributeValue(m_drlGalleryList.get(m_iDisplayedPicture), m_iIndex, null, null);
			m_ivDisplayedPicture.setImageDrawable(rImage.getValue());
		}
		
	}
	
	/**
	 * Displays the previous picture in the gallery picture list
	 */
	public void showPrevPicture() {
		if (m_iDisplayedPicture > 0) {
			m_iDisplayedPicture--;
			RImage rImage = m_rmResourcesManager.getImageAttributeValue(m_drlGalleryList.get(m_iDisplayedPicture), m_iIndex, null, null);
			m_ivDisplayedPicture.setImageDrawable(rImage.getValue());
		}			
	}
	
	public void setSelectedPicture(int iNewIndex) {
		// There is no range check. An index outside 0..size-1 makes get throw
		// IndexOutOfBoundsException after the position has already been stored.
		m_iDisplayedPicture = iNewIndex;
		RImage rImage = m_rmResourcesManager.getImageAttributeValue(m_drlGalleryList.get(m_iDisplayedPicture), m_iIndex, null, null);
		m_ivDisplayedPicture.setImageDrawable(rImage.getValue());
	}
	
	public int getCurrentPictureIndex() {
		return m_iDisplayedPicture;
	}
	
	public int getPicturesNumber() {
		return m_drlGalleryList.size();
	}
	
	public ImageView getView() {
		return m_ivDisplayedPicture;
	}
	
}
