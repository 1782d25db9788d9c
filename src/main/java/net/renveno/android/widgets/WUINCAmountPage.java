/*
 * Navigation page where the user picks an amount. Two buttons send the preset low and high display
 * values, and a third opens a dialog with a slider for any value in a configured range.
 * initWithXMLNode must run first, because it reads the range bounds, the display values and the
 * dialog's label text into the fields that both paths use. Every path ends in continueDonation,
 * which writes the chosen amount into the shared RNDonateValue resource and then asks the base
 * page to move on to the registration page.
 */
package net.renveno.android.widgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RNumber;

import org.dom4j.Element;

public class WUINCAmountPage extends WUINavigationControllerPage {

	// define the donation values
	private String DDX_PhoneNumber = "";
	private String DDC_DonationText= "gp android";
	// The text displayed on the progress bar
	protected String m_strProgressText = "";

    private final int DDX_DonationLow = 5;
	private final int DDX_DonationHigh = 20;
	private final int DDX_DonationBarrier = 10;

	// Add two other custom donation values
	private final int DDX_CustomDonationLow = 1;
	private final int DDX_CustomDonationHigh = 99;

	private TextView m_tvText = null;

	int m_iDisplayMinValue = 0;
	int m_iDisplayMaxValue = 0;
	int m_iMaxValue = 0;
	int m_iMinValue = 0;

	@Override
	public Object initWithXMLNode(Element _cxmlNode, CResourceManager _rmResManager, int _iIndex, InterfaceMaker _cMakerHint) {
		super.initWithXMLNode(_cxmlNode, _rmResManager, _iIndex, _cMakerHint);

		// These overwrite the field defaults on every init with whatever the resource manager
		// returns for the SMS attributes.
		DDX_PhoneNumber = _rmResManager.getStrAttributeValue("[@IDSSMSNumber]", "", 0);
		DDC_DonationText = _rmResManager.getStrAttributeValue("[@IDSSMSBody]", "", 0);

		// Get The progress text string
		m_strProgressText = m_rmResourcesManager.getStrAttributeValue("[@IDSEProgressText]", "", 0);

		// The display pair is sent by the two fixed buttons. The plain min/max pair bounds the
		// slider in selectOtherAmount, where a slider position p stands for the amount p +
		// m_iMinValue.
		m_iDisplayMinValue = m_rmResourcesManager.getIntAttributeValue("[@RNDisplayMinDonationValue]", 0, 0);
		m_iDisplayMaxValue = m_rmResourcesManager.getIntAttributeValue("[@RNDisplayMaxDonationValue]", 0, 0);
		m_iMaxValue = m_rmResourcesManager.getIntAttributeValue("[@RNMaxDonationValue]", 0, 0);
		m_iMinValue = m_rmResourcesManager.getIntAttributeValue("[@RNMinDonationValue]", 0, 0);

		return this;
	}

	/**
	 * Routes callbacks by button name. A recognised name sets bDidProcess so the event is not also
	 * passed to the base page, and any other name falls through to super.subControllerCallback.
	 */
	@Override
	public void subControllerCallback(String nameString, int tagInt, int subTagInt)
	{
		boolean bDidProcess = false;

		if (nameString.equals("IDBSpendLowAmount"))
		{
			continueDonation(m_iDisplayMinValue);
			bDidProcess = true;
		}

		if (nameString.equals("IDBSpendHighAmount"))
		{
			continueDonation(m_iDisplayMaxValue);
			bDidProcess = true;
		}

		if (nameString.equals("IDBSpendOtherAmount"))
		{
			selectOtherAmount();
			bDidProcess = true;
		}

		if(bDidProcess == false)
		{
			super.subControllerCallback(nameString,tagInt,subTagInt);
		}
	}

	// Actions and event
	DialogInterface.OnClickListener acceptMsg = new DialogInterface.OnClickListener() {

		// Empty on purpose: it is the cancel-button listener, so cancelling only closes the dialog
		// and stores no amount.
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Builds a label above a SeekBar inside a RelativeLayout and shows them in an AlertDialog.
	 * Dragging updates the label, and OK turns the slider position back into an amount.
	 */
	void selectOtherAmount()
	{
		final RelativeLayout customView = new RelativeLayout(m_cCore.getMainContext());
		customView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		final TextView tv = new TextView(m_cCore.getMainContext());
		tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The label starts at 20 to match the starting slider position set below.
		tv.setText(String.format("20 %s", this.m_strProgressText));
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);

		// The horizontal seek bar
		final SeekBar hsSlide = new SeekBar(m_cCore.getMainContext());
		// Setup the slider
		RelativeLayout.LayoutParams params1 = new  RelativeLayout. LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.setMargins(30,25,30,-20);
		hsSlide.setLayoutParams(params1);

		// Progress is stored as an offset from m_iMinValue. For example, with min 1 and max 99 the
		// bar spans 0..98, and a progress of 19 means 20.
		hsSlide.setProgress(20 - m_iMinValue);
		hsSlide.setMax(m_iMaxValue - m_iMinValue);
		hsSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Adds the offset back so the label shows the real amount; with min 1, progress 4
				// reads "5".
				String strText = String.format("%d %s", progress + m_iMinValue, m_strProgressText);
				tv.setText(strText);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});


		customView.addView(tv);
		customView.addView(hsSlide);

		AlertDialog.Builder builder = new AlertDialog.Builder(m_cCore.getMainContext());
		builder.setTitle(m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountTitle]","",0));
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setMessage(m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountText]","",0));

		DialogInterface.OnClickListener acOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try
				{
					// Uses the same offset as the label, so the value sent equals the number last
					// shown.
					int iResult = hsSlide.getProgress() + m_iMinValue;

					continueDonation(iResult);
				}
				catch(NumberFormatException nfe)
				{
				}
			}
		};

		String okButton = m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountOk]","",0);
		builder.setPositiveButton(okButton, acOk);

		String cancelButton = m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountCancel]","",0);
		builder.setNegativeButton(cancelButton, acceptMsg);

		builder.setView(customView);
		builder.show();

	}

	/**
	 * The RNDonateValue resource must be an RNumber, or the cast throws. The method calls the base
	 * callback directly with IDNCPRegistration, so the name checks in this class's override are
	 * not run again.
	 */
	public void continueDonation(int _iDonationValue)
	{
		RNumber donateValue = (RNumber)m_rmResourcesManager.getResource("[@RNDonateValue]");
		donateValue.setValue(_iDonationValue);

		// We need to continue onto the next view.
		super.subControllerCallback("IDNCPRegistration", 0, 0);
	}
}
