/*
 * Fetches the receipts for one receipt id and shows each as a swipeable page, and saves a
 * screenshot of the current screen as a JPEG in external storage. onCreate makes the window
 * full-screen, then initViews builds the pager and an adapter backed by receiptViews, initData
 * reads the id and starts loadReceipts, and initListeners wires the header buttons and the page
 * counter in the title. On success, showReceipts inflates one page per receipt into the shared
 * receiptViews list and notifies the adapter. The pager, the title counter and the adapter all
 * read that same list.
 */
package com.melvilio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.model.SingleReceiptInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SingleReceiptActivity extends BaseLockActivity implements View.OnClickListener {

	private LinearLayout returnLayout;
	private TextView titleText;
	private LinearLayout setLayout;
	private ImageButton saveButton;
	private ViewPager viewPager;
	/**
	 * One inflated page per receipt, in response order; empty until the request succeeds. The
	 * adapter holds this same list object, so adding to it and then notifying the adapter is how
	 * pages appear.
	 */
	private List<View> receiptViews;
	private LayoutInflater inflater;

	private ReceiptPagerAdapter pagerAdapter;
	/**
	 * Taken from the "rid" intent extra; if the extra is absent it is null and goes into the
	 * request parameters as-is.
	 */
	private String receiptId;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must come before setContent
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_single_receipt_viewpager);

		// Order matters: initData sets the adapter and text on views that initViews must already
		// have looked up.
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		titleText = (TextView)this.findViewById(R.id.include_header_content_tv);
		returnLayout = (LinearLayout)this.findViewById(R.id.include_return_id);
		setLayout = (LinearLayout)this.findViewById(R.id.include_header_set_ll);
		saveButton = (ImageButton)this.findViewById(R.id.img_btn_head_rigth);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		viewPager = (ViewPager)findViewById(R.id.pager);
		receiptViews = new ArrayList<View>();
		// The adapter gets the list by reference, not a copy, so later additions to receiptViews
		// are visible to it.
		pagerAdapter = new ReceiptPagerAdapter(receiptViews);
	}

	private void initData() {
		this.receiptId = this.getIntent().getStringExtra("rid");
		titleText.setText("回执单");
		returnLayout.setVisibility(View.VISIBLE);
		setLayout.setVisibility(View.VISIBLE);

		// The adapter is attached before any data arrives, so the pager starts with zero pages
		// until showReceipts fills the list.
		viewPager.setAdapter(pagerAdapter);

		saveButton.setBackgroundResource(R.drawable.ic_save_single_receipt);
		loadReceipts();
	}

	private void initListeners() {
		setLayout.setOnClickListener(this);
		returnLayout.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so selecting position 2 of 3 pages shows "3/3".
				String currentPage = String.valueOf(position + 1);
				String totalPage = String.valueOf(receiptViews.size());
				titleText.setText("回执单" + currentPage + "/" + totalPage);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_return_id:
			finish();
			break;

		// The save captures the whole window as drawn, header included, so it records whichever
		// receipt page is on screen.
		case R.id.include_header_set_ll:
			Bitmap bmp = captureScreen(this);
			// Any exception from writing the file lands here and shows a failure toast; on success
			// saveBitmapToGallery shows its own toast with the path.
			try {
				saveBitmapToGallery(this,bmp);
			}
			catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showText(this,"回执单保存失败,请重试.");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Renders the decor view into its drawing cache, then crops off the top band above the visible
	 * frame. Example: frame.top 50 on a 1920-pixel-high display keeps 1870 rows starting at row
	 * 50. The cache is destroyed after the crop.
	 */
	private static Bitmap captureScreen(Activity context)
	{
		View cv = context.getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		Bitmap bmp = cv.getDrawingCache();
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		int height = context.getWindowManager().getDefaultDisplay().getHeight();

		//去掉状态栏
		bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		cv.destroyDrawingCache();
		return bmp;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into a "vendor_app" folder under external storage,
	 * then registers it with the media store and asks the media scanner to index it. Errors while
	 * opening or writing the file are logged and rethrown to the caller. A media store failure is
	 * only logged, because the file already exists by then. The success toast is shown in both
	 * cases.
	 */
	public static void saveBitmapToGallery(Context context, Bitmap imageBitmap) throws IOException {
		File appDir = new File(Environment.getExternalStorageDirectory(), "vendor_app");
		// 目录不存在的情况下，系统不会主动创建，需要手动创建目录；
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Millisecond timestamps give each save its own file name, so an earlier screenshot is
		// overwritten only if two saves fall in the same millisecond.
		String fileName = System.currentTimeMillis() + ".jpg";
		File mImageFile = new File(appDir, fileName);
		String path = mImageFile.getAbsolutePath();
		try {
			FileOutputStream fos = new FileOutputStream(mImageFile);
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// the caller tells the user that saving failed
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			// The path passed here is the file just written above, so this runs only after the
			// write has succeeded.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
		
		ToastUtil.showText(context, "回执单保存路径：" + path);
	}

	/**
	 * Posts the login key and receipt id, then shows the loading dialog; both callbacks dismiss
	 * it. Status 0 passes the receipt list to showReceipts, and any other status shows the
	 * server's message. A transport failure only closes the dialog.
	 */
	public void loadReceipts() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginKey", SessionManager.getLoginKey());
		params.put("RID", this.receiptId);
		ApiClient.postRequest("https://app.vendor.example/Order/SingleReceipt",
						ApiClient.toJson(params), new ErrorToastHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						LoadingDialog.dismiss();
						ResponseInfo<List<SingleReceiptInfo>> response = ResponseParser
								.parseSingleReceiptResponse(responseString);
						if (response.statusCode == 0) {
							showReceipts(response.data);
						} else {
							ToastUtil.showText(SingleReceiptActivity.this, response.message);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						LoadingDialog.dismiss();
					}

				});
		LoadingDialog.showLoading(this);
	}

	/**
	 * A null or empty list returns early, leaving the pager empty and the title without a counter.
	 * Otherwise the title starts at "1/N" because the pager shows the first page. Each receipt
	 * gets its own inflated layout with eleven text fields filled from it.
	 */
	private void showReceipts(List<SingleReceiptInfo> receipts) {
		if (receipts == null || receipts.size() == 0)
			return;

		String currentPage = "1";
		String totalPage = String.valueOf(receipts.size());
		titleText.setText("回执单" + currentPage + "/" + totalPage);


		for (int i = 0; i < receipts.size(); i++) {

			// Inflated with no parent because the adapter attaches each page to the pager only
			// when that page is instantiated.
			View receiptView = inflater.inflate(R.layout.activity_single_receipt, null);

			TextView tv = (TextView) receiptView.findViewById(R.id.tv_serial_number);
			tv.setText(receipts.get(i).serialNumber);
			tv = (TextView) receiptView.findViewById(R.id.tv_trade_date);
			tv.setText(receipts.get(i).tradeDate);
			tv = (TextView) receiptView.findViewById(R.id.tv_payment_company);
			tv.setText(receipts.get(i).paymentCompany);
			tv = (TextView) receiptView.findViewById(R.id.tv_customer_number);
			tv.setText(receipts.get(i).paymentCompanyNumber);
			tv = (TextView) receiptView.findViewById(R.id.tv_trade_name);
			tv.setText(receipts.get(i).tradeName);
			tv = (TextView) receiptView.findViewById(R.id.tv_receivables_company);
			tv.setText(receipts.get(i).receivablesCompany);
			tv = (TextView) receiptView.findViewById(R.id.tv_receivables_customer_number);
			tv.setText(receipts.get(i).receivablesCompanyNumber);
			tv = (TextView) receiptView.findViewById(R.id.tv_amount_capital);
			tv.setText(receipts.get(i).amountCapital);
			tv = (TextView) receiptView.findViewById(R.id.tv_amount_lowercase);
			tv.setText(receipts.get(i).amountLowercase);
			tv = (TextView) receiptView.findViewById(R.id.tv_orders_number);
			tv.setText(receipts.get(i).ordersNumber);
			tv = (TextView) receiptView.findViewById(R.id.tv_receipt_label);
			tv.setText(receipts.get(i).receiptType);
			receiptViews.add(receiptView);
		}
		// getCount reads the list size afresh, so this call is what makes the new pages visible.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * The page views themselves serve as the pager's item keys. instantiateItem attaches the
	 * stored view and returns it, and isViewFromObject compares by identity. destroyItem detaches
	 * a view but keeps it in the list, so it can be reattached when the user swipes back.
	 */
	private class ReceiptPagerAdapter extends PagerAdapter {

		private ReceiptPagerAdapter(List<View> viewList) {
			pages = viewList;
		}

		private List<View> pages;

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves nothing about the pages. Restoring the activity rebuilds them
			// by running loadReceipts again from onCreate.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

	}

}
