/*
 * Lists a product's verification items as an expandable list. initview fetches the product's
 * verification info and either shows the shenhe notice when the reply is empty or parses it with
 * Parese.getExList and attaches the adapter. Each group is one item with its verify count, and its
 * children are that group's subitems. Tapping a verified child opens AuDetailsActivity with the
 * product id and that subitem's id, which that screen uses to choose its first image.
 */
package com.zx.xrs.invest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrs.JsonParese.AuditInformationParese;
import com.zx.xrs.JsonParese.AuditInformationParesedetails;
import com.zx.xrs.JsonParese.Parese;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class AuditInformation extends Activity {
	private ExpandableListAdapter Adapter;
	private ExpandableListView List_audit;
	private List<AuditInformationParese> ExpandableList = null;
	private String id;
	private TextView shenhe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature runs before setContentView, which the no-title window needs.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
		this.setContentView(R.layout.audits);
		initview();

	}

	private void initview() {
		this.List_audit = (ExpandableListView) this
				.findViewById(R.id.List_audit);
		shenhe = (TextView) this.findViewById(R.id.shenhe);

		// The product id is kept in a field because child click listeners later pass it on as the
		// "id" extra.
		this.id = this.getIntent().getStringExtra("ptp_inve_product_id");
		Map<String, String> send = new HashMap<String, String>();
		send.put("ptp_inve_product_id", this.id);
		String Str = "";

		try {
			Str = HttpClientUtil.getMsg(this.getApplicationContext(),
					"/info/getProductVerifyInfo.dos", send);
		} catch (HttpException e) {
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		// A caught exception leaves Str as "", so a failed request shows the notice text instead
		// of the list; the null test covers a null reply from getMsg.
		if ("".equals(Str) || Str == null) {
			shenhe.setVisibility(View.VISIBLE);
			List_audit.setVisibility(View.GONE);

		} else {

			// ExpandableList must be set before the adapter is attached, since every count and
			// view the adapter produces reads it.
			this.ExpandableList = Parese.getExList(Str);
			Adapter = new ExpandableListAdapter();
			List_audit.setAdapter(Adapter);

			List_audit.setVisibility(View.VISIBLE);
			shenhe.setVisibility(View.GONE);

		}

	}

	public void back(View v) {
		this.finish();

	}

	/**
	 * Holds a group row's views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolderGroup {

		private TextView item_name;
		private TextView verify_count;

	}

	public class ViewHolderChild {

		private TextView subitem_name;
		private TextView verify_time;
		private TextView xiangqing;
		private RelativeLayout re;
		private TextView point;
		private TextView tt;

	}

	/**
	 * Reads groups straight from the activity's ExpandableList; its list field is reassigned to
	 * the current group's subitems each time a child view is built.
	 */
	class ExpandableListAdapter extends BaseExpandableListAdapter {
		List<AuditInformationParesedetails> list = null;

		@Override
		public int getGroupCount() {
			return ExpandableList.size();

		}

		public void addItem(AuditInformationParesedetails item) {
			this.list.add(item);

		}

		public void Clear() {
			this.list.clear();
		}

		/**
		 * The child count is the size of that group's subitems list.
		 */
		public int getChildrenCount(int groupPositon) {
			return ExpandableList.get(groupPositon).getSubitems().size();

		}

		@Override
		public long getGroupId(int groupPositon) {
			// Ids are the positions themselves, and hasStableIds reports them as stable.
			return groupPositon;

		}

		@Override
		public long getChildId(int groupPositon, int childPosition) {
			return childPosition;

		}

		@Override
		public Object getGroup(int groupPositon) {
			return ExpandableList.get(groupPositon);
		}

		@Override
		public Object getChild(int groupPositon, int childPosition) {
			return list.get(childPosition);

		}

		@Override
		public View getGroupView(final int groupPositon, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolderGroup holdergroup;
			if (convertView == null) {
				holdergroup = new ViewHolderGroup();
				convertView = getLayoutInflater().inflate(
						R.layout.audit_details_one, null);

				holdergroup.item_name = (TextView) convertView
						.findViewById(R.id.tv);

				holdergroup.verify_count = (TextView) convertView
						.findViewById(R.id.tv_item);

				convertView.setTag(holdergroup);

			} else {
				holdergroup = (ViewHolderGroup) convertView.getTag();

			}
			// The count line reads "审核", the verify count, then "项", so a count of 3 shows 审核3项.
			holdergroup.item_name
					.setText(ExpandableList.get(groupPositon).getItem_name());
			holdergroup.verify_count.setText("审核"
					+ ExpandableList.get(groupPositon).getVerify_count() + "项");

			return convertView;

		}

		@Override
		public View getChildView(final int groupPositon,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Pointing list at this group's subitems before binding makes the
			// list.get(childPosition) calls below read the right group.
			list = ExpandableList.get(groupPositon).getSubitems();

			ViewHolderChild holderchild;
			if (convertView == null) {
				holderchild = new ViewHolderChild();
				convertView = getLayoutInflater().inflate(
						R.layout.audit_details_two, null);
				holderchild.re = (RelativeLayout) convertView
						.findViewById(R.id.Ree);
				holderchild.subitem_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holderchild.tt = (TextView) convertView
						.findViewById(R.id.tv);

				holderchild.verify_time = (TextView) convertView
						.findViewById(R.id.tv_item);
				holderchild.xiangqing = (TextView) convertView
						.findViewById(R.id.btn_item);
				holderchild.point = (TextView) convertView
						.findViewById(R.id.t_item);

				convertView.setTag(holderchild);

			} else {
				holderchild = (ViewHolderChild) convertView.getTag();

			}

			holderchild.subitem_name.setText(
					list.get(childPosition).getSubitem_name());

			// A verify user equal to the text "null" marks an item not yet verified; any other
			// value counts as verified.
			if (!"null".equals(list.get(childPosition).getVerify_user())) {

				// Only the first ten characters of verify_time are shown, so it must be at least
				// that long or substring throws.
				holderchild.verify_time.setText(list.get(childPosition)
						.getVerify_time().substring(0, 10) + "审核通过");
				holderchild.verify_time.setTextSize(12);
				holderchild.tt.setBackgroundResource(R.drawable.shenhe_blue);
				holderchild.xiangqing.setVisibility(View.VISIBLE);
				holderchild.point.setVisibility(View.VISIBLE);

				holderchild.re.setEnabled(true);

				list.get(childPosition).getSubitem_id();
			} else {

				holderchild.verify_time.setText("暂未提供");
				holderchild.verify_time.setTextSize(13);
				// Disabling the row keeps its click listener from firing, so unverified items do
				// not open the detail screen.
				holderchild.re.setEnabled(false);
				holderchild.tt.setBackgroundResource(R.drawable.shenhe_gray);
				holderchild.xiangqing.setVisibility(View.GONE);
				holderchild.point.setVisibility(View.GONE);

			}

			// The listener captures the final group and child positions and rereads the subitem id
			// from ExpandableList, so it does not depend on the shared list field at click time.
			holderchild.re.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(),
							AuDetailsActivity.class);
					intent.putExtra("id", id);
					intent.putExtra(
							"subitem_id",
							ExpandableList.get(groupPositon).getSubitems()
									.get(childPosition).getSubitem_id());
					startActivity(intent);

				}
			});

			return convertView;

		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPositon, int childPosition) {

			// With false here the list itself reports no child clicks; opening details is left to
			// the row's own listener set in getChildView.
			return false;
		}

	}

}
