/*
 * Binds a list of product maps to rows built from invest_list_new_details, caching each row's
 * views in a ViewHolder stored as the view's tag. getView chooses a layout from pro_type: "4",
 * "3", or any other value. Inside these branches, verify_status "6" gives the active colours and
 * widgets, and other statuses give gray styling and a status stamp. The progress strip is drawn by
 * setProgressBar, which crops a bitmap to the percentage. The update flag decides whether the
 * bottom message appears under the last row. A static height is measured once from the first
 * inflated row and shared by all instances.
 */
package com.zx.xrsa.ui.invest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.List;
import java.util.Map;

/**
 * 各产品列表
 * */

@SuppressLint("NewApi")
public class ProductList_Adapter extends BaseAdapter {
	/**
	 * Rows are read by position. Each map is keyed by the server's field names.
	 */
	List<Map<String, Object>> data = null;
	/**
	 * Reassigned on every getView call with CommonUtils.create_SQLite, which is passed the current
	 * value.
	 */
	SQLiteDatabase db = null;
	Context context;
	/**
	 * Static, so it is shared across all adapter instances. It is set from the first inflated row
	 * while still 0 and is not reset in this class.
	 */
	public static int height = 0;
	/**
	 * Any value other than 0 or 1 leaves message_text as the recycled row had it.
	 */
	int update = 0;// 0代表加载 1代表下拉

	public ProductList_Adapter(Context context,
			List<Map<String, Object>> data, int update) {
		this.context = context;
		this.data = data;
		this.update = update;

	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch below must set every view it depends on. A view left
		// untouched keeps the previous row's visibility, colour or image.
		ViewHolder mHolder;
		db = CommonUtils.create_SQLite(context, db);
		if (convertView == null) {// 如果convertView为空的话,new一个ViewHolder对象避免重复调用findViewById方法,提高效率
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.invest_list_new_details, null);
			mHolder.de_layout = (LinearLayout) convertView
					.findViewById(R.id.de_layout);
			// Measured only on the first inflation while the static value is 0.
			if (height == 0) {

				height = GetWidth(mHolder.de_layout);

			}
			mHolder.pro_name = (TextView) convertView
					.findViewById(R.id.invest_name); // 产品名称
			mHolder.pro_sectitle = (TextView) convertView
					.findViewById(R.id.invest_fu_title); // 产品次标题
			mHolder.product_range = (TextView) convertView
					.findViewById(R.id.invest_label); // 产品福利
			mHolder.product_interest = (TextView) convertView
					.findViewById(R.id.invest_per); // 产品利率
			mHolder.inter_ann = (TextView) convertView
					.findViewById(R.id.invest_ann); // 产品年化
			mHolder.pro_per = (TextView) convertView
					.findViewById(R.id.progressBar_per); // 购买进度
			mHolder.iv_progress = (ImageView) convertView
					.findViewById(R.id.iv_progress);
			mHolder.pro_bg = (ImageView) convertView.findViewById(R.id.pro_bg);
			mHolder.add = (TextView) convertView.findViewById(R.id.add); // 加息
			mHolder.add_per = (TextView) convertView
					.findViewById(R.id.add_per); // 加息
			mHolder.total_period = (TextView) convertView
					.findViewById(R.id.invest_moon); // 期限/剩余额度
			mHolder.invest_viewh = convertView.findViewById(R.id.invest_viewh); // 线
			mHolder.plan_amount = (TextView) convertView
					.findViewById(R.id.invest_money); // 出借额度/拟借额度
			mHolder.is_certi_enable = (TextView) convertView
					.findViewById(R.id.invest_certi_enable); // 新用户专享
			mHolder.verify_status = (ImageView) convertView
					.findViewById(R.id.invest_status); // 状态
			mHolder.message_text = (TextView) convertView
					.findViewById(R.id.message_text); // 底部显示

			mHolder.per = (TextView) convertView.findViewById(R.id.per); // log标识
			mHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			mHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// 底部提示
		if (data != null && !"".equals(data)) {
			if (data.get(position) != null && !"".equals(data.get(position))) {
				switch (update) {
				case 0:
					// In load mode, only the last row shows the bottom message.
					if (position == data.size() - 1) {
						mHolder.message_text.setVisibility(View.VISIBLE);
					} else {
						mHolder.message_text.setVisibility(View.GONE);
					}
					break;
				case 1:
					mHolder.message_text.setVisibility(View.GONE);
					break;
				}

				// These three keys must be present in every row map, because toString is called on
				// each lookup.
				String _pro_type = data.get(position).get("pro_type")
						.toString(); // 产品类型
				String _verify_status = data.get(position)
						.get("verify_status").toString(); // 产品状态
				String _is_certi_enable = data.get(position)
						.get("is_certi_enable").toString(); // 是否新用户专享 1是 0否
				// 新用户专享
				if ("1".equals(_is_certi_enable)) {
					mHolder.is_certi_enable.setVisibility(View.VISIBLE);
				} else {
					mHolder.is_certi_enable.setVisibility(View.GONE);
				}

				// 产品名称
				mHolder.pro_name.setText(CommonUtils.getO(data.get(position),
						"pro_name"));

				// Type "4": shows the product_interest rate and the welfare label, and hides the
				// progress and rate-bonus widgets.
				if ("4".equals(_pro_type)) { // 定期续投
					mHolder.product_interest.setText(CommonUtils.getO(
							data.get(position), "product_interest"));
					mHolder.product_range.setVisibility(View.VISIBLE);
					mHolder.pro_per.setVisibility(View.GONE);
					mHolder.pro_bg.setVisibility(View.GONE);
					mHolder.iv_progress.setVisibility(View.GONE);
					mHolder.add.setVisibility(View.GONE);
					mHolder.add_per.setVisibility(View.GONE);
					// Status "6" is the available state. The amount line is built as "产品余额" +
					// left_mon + "万元", so left_mon "12.5" gives "产品余额12.5万元".
					if ("6".equals(_verify_status)) { // 活期产品余额可用

						mHolder.pro_name.setTextColor(context.getResources()
								.getColor(R.color.main_text_black));
						mHolder.per.setTextColor(context.getResources()
								.getColor(R.color.main_text_red));
						mHolder.product_interest.setTextColor(context
								.getResources()
								.getColor(R.color.main_text_red));
						mHolder.tv1.setVisibility(View.VISIBLE);
						mHolder.tv2.setVisibility(View.VISIBLE);
						mHolder.inter_ann.setVisibility(View.VISIBLE);
						mHolder.inter_ann.setText(CommonUtils.getO(
								data.get(position), "inter_ann"));
						mHolder.pro_sectitle.setVisibility(View.VISIBLE);
						mHolder.pro_sectitle.setText(CommonUtils.getO(
								data.get(position), "pro_sectitle"));
						mHolder.product_range
								.setBackgroundResource(R.drawable.invest_current_blue);
						mHolder.plan_amount.setVisibility(View.GONE);
						mHolder.invest_viewh.setVisibility(View.GONE);
						mHolder.total_period.setText("产品余额"
								+ CommonUtils.getO(data.get(position),
										"left_mon") + "万元");

						mHolder.verify_status.setVisibility(View.GONE); // 创客产品状态
					} else { // 已售完/已暂停/已关闭

						// Any other status grays the text and shows the overprint_yme stamp.
						mHolder.tv1.setVisibility(View.GONE);
						mHolder.tv2.setVisibility(View.GONE);
						mHolder.inter_ann.setVisibility(View.GONE);

						mHolder.pro_name.setTextColor(context.getResources()
								.getColor(R.color.main_text_gray));
						mHolder.per.setTextColor(context.getResources()
								.getColor(R.color.main_text_gray));
						mHolder.product_interest.setTextColor(context
								.getResources()
								.getColor(R.color.main_text_gray));
						mHolder.pro_sectitle.setVisibility(View.INVISIBLE);
						mHolder.product_range
								.setBackgroundResource(R.drawable.invest_current_gray);
						mHolder.plan_amount.setVisibility(View.GONE);
						mHolder.invest_viewh.setVisibility(View.GONE);
						mHolder.total_period.setText("产品余额"
								+ CommonUtils.getO(data.get(position),
										"left_mon") + "万元");

						mHolder.verify_status.setVisibility(View.VISIBLE);
						mHolder.verify_status
								.setImageResource(R.drawable.overprint_yme);
					}

				} else if ("3".equals(_pro_type)) {// 转让产品
					mHolder.product_interest.setText(CommonUtils.getO(
							data.get(position), "product_interest"));
					mHolder.plan_amount.setVisibility(View.VISIBLE);

					mHolder.pro_name.setTextColor(context.getResources()
							.getColor(R.color.main_text_black));
					mHolder.per.setTextColor(context.getResources().getColor(
							R.color.main_text_red));
					mHolder.product_interest.setTextColor(context
							.getResources().getColor(R.color.main_text_red));
					mHolder.tv1.setVisibility(View.GONE);
					mHolder.tv2.setVisibility(View.GONE);
					mHolder.pro_per.setVisibility(View.VISIBLE);
					mHolder.add.setVisibility(View.GONE);
					mHolder.add_per.setVisibility(View.GONE);
					mHolder.pro_bg.setVisibility(View.VISIBLE);
					mHolder.iv_progress.setVisibility(View.VISIBLE);

					mHolder.pro_sectitle.setVisibility(View.INVISIBLE);
					mHolder.product_range.setVisibility(View.VISIBLE);
					mHolder.product_range
							.setBackgroundResource(R.drawable.invest_new);
					mHolder.inter_ann.setVisibility(View.GONE);

					// An empty pro_per becomes 0, which shows "0%" and collapses the strip. A
					// non-numeric value throws NumberFormatException.
					String _per = CommonUtils.getO(data.get(position),
							"pro_per");
					int per = 0;
					if (!"".equals(_per)) {
						per = Integer.parseInt(_per);
					}
					mHolder.pro_per.setText(per + "%");
					setProgressBar(per, mHolder);
					mHolder.total_period.setText(CommonUtils.getO(
							data.get(position), "total_period"));
					mHolder.invest_viewh.setVisibility(View.VISIBLE);
					mHolder.plan_amount.setText("筹款金额"
							+ CommonUtils.getO(data.get(position),
									"plan_amount") + "万元");

					mHolder.verify_status.setVisibility(View.GONE); // 创客产品状态
				} else { // 定期其他产品
					mHolder.product_interest.setText(CommonUtils.getO(
							data.get(position), "base_interest"));
					mHolder.pro_sectitle.setVisibility(View.INVISIBLE);
					mHolder.tv1.setVisibility(View.GONE);
					mHolder.tv2.setVisibility(View.GONE);
					mHolder.add.setVisibility(View.VISIBLE);
					mHolder.pro_per.setText(CommonUtils.getO(
							data.get(position), "pro_per") + "%");
					// Unlike the transfer branch, there is no empty check here, so pro_per must be
					// a whole-number string.
					int per = Integer.parseInt(CommonUtils.getO(
							data.get(position), "pro_per"));
					setProgressBar(per, mHolder);

					mHolder.plan_amount.setVisibility(View.VISIBLE);
					mHolder.product_range.setVisibility(View.GONE);
					mHolder.inter_ann.setVisibility(View.GONE);
					mHolder.total_period.setText(CommonUtils.getO(
							data.get(position), "total_period"));
					mHolder.invest_viewh.setVisibility(View.VISIBLE);
					mHolder.plan_amount.setText("筹款金额"
							+ CommonUtils.getO(data.get(position),
									"plan_amount") + "万元");
					if ("6".equals(_verify_status)) { // 定期产品可联系

						mHolder.add.setTextColor(context.getResources()
								.getColor(R.color.main_text_red));
						mHolder.pro_name.setTextColor(context.getResources()
								.getColor(R.color.main_text_black));
						mHolder.per.setTextColor(context.getResources()
								.getColor(R.color.main_text_red));
						mHolder.product_interest.setTextColor(context
								.getResources()
								.getColor(R.color.main_text_red));

						mHolder.verify_status.setVisibility(View.GONE); // 创客产品状态
						mHolder.pro_per.setVisibility(View.VISIBLE);
						mHolder.pro_bg.setVisibility(View.VISIBLE);
						mHolder.iv_progress.setVisibility(View.VISIBLE);
						mHolder.add_per.setVisibility(View.VISIBLE);
						// The bonus rate is shown as award_interest followed by "%".
						mHolder.add_per.setText(CommonUtils.getO(
								data.get(position), "award_interest") + "%");
					} else { // 其他状态
						mHolder.add_per.setVisibility(View.GONE);
						mHolder.add.setTextColor(context.getResources()
								.getColor(R.color.main_text_gray));
						// Hides the new-user label even when is_certi_enable was "1" above.
						mHolder.is_certi_enable.setVisibility(View.GONE);
						mHolder.verify_status.setVisibility(View.VISIBLE); // 创客产品状态

						mHolder.pro_per.setVisibility(View.GONE);
						mHolder.pro_bg.setVisibility(View.GONE);
						mHolder.iv_progress.setVisibility(View.GONE);

						mHolder.pro_name.setTextColor(context.getResources()
								.getColor(R.color.main_text_gray));
						mHolder.per.setTextColor(context.getResources()
								.getColor(R.color.main_text_gray));
						mHolder.product_interest.setTextColor(context
								.getResources()
								.getColor(R.color.main_text_gray));
						// Status codes other than 8, 10 and 7 clear the image, so no stamp is
						// shown for them.
						if ("8".equals(_verify_status)) { // 定期产品-已完成

							mHolder.verify_status
									.setImageResource(R.drawable.overprint_ywc);
						} else if ("10".equals(_verify_status)) { // 定期产品-复核中

							mHolder.verify_status
									.setImageResource(R.drawable.overprint_fhz);
						} else if ("7".equals(_verify_status)) {

							mHolder.verify_status
									.setImageResource(R.drawable.overprint_syz);
						} else {
							mHolder.verify_status.setImageDrawable(null);
						}
					}

				}
			} else {
				// A null row hides the whole row layout.
				mHolder.de_layout.setVisibility(View.GONE);
			}

		} else { // 显示空页面
			mHolder.de_layout.setVisibility(View.GONE);
			mHolder.message_text.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 设置流水背景图片长度,3%之内为固定图
	 * 
	 * @param farvor_persent 进度百分比
	 * @param holder
	 */
	private void setProgressBar(int farvor_persent, ViewHolder holder) {
		Bitmap bm_new;
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.iv_progress
				.getLayoutParams();
		if (farvor_persent != 0) {
			if (farvor_persent < 4) {
				farvor_persent = 4;
			}
			linearParams.width = dip2px(context, (farvor_persent * 100) / 100);
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pro_dra);
			int new_width = (bm.getWidth() * farvor_persent) / 100;
			bm_new = Bitmap.createBitmap(bm, 0, 0, new_width, bm.getHeight());
			// setBackground needs API level 16. The class-level NewApi suppression silences the
			// lint check for it.
			holder.iv_progress.setBackground(new BitmapDrawable(context
					.getResources(), bm_new));
		} else {
			linearParams.width = dip2px(context, farvor_persent);
		}
		holder.iv_progress.setLayoutParams(linearParams);
	}

	/**
	 * 获取布局测量高度
	 * 
	 * @return 测量后的高度
	 */
	public int GetWidth(LinearLayout view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		return height;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Scales by screen density and adds 0.5 before truncating, which rounds positive results.
		// For example, 3dp at density 1.5 gives 4.5 + 0.5, which is 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * One instance per inflated row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout de_layout; // 布局图
		TextView pro_name; // 产品名称
		TextView pro_sectitle; // 产品次标题
		TextView product_range; // 产品范围
		TextView product_interest; // 产品利率
		/**
		 * Tinted together with product_interest: red when active, gray otherwise.
		 */
		TextView per;
		TextView inter_ann; // 年化收益
		TextView add; // +加息
		TextView add_per; // 加息百分比
		TextView total_period; // 期限/剩余额度
		View invest_viewh;
		TextView plan_amount; // 出借额度/拟借额度
		TextView is_certi_enable; // 新用户专享
		ImageView verify_status; // 产品状态
		TextView pro_per; // 定期进度
		/**
		 * Width and background are set by setProgressBar.
		 */
		private ImageView iv_progress;
		private ImageView pro_bg;
		TextView message_text; // 底部提示
		/**
		 * Shown only for available type "4" products.
		 */
		TextView tv1;
		TextView tv2;
	}

}
