/*
 * Collects six text fields and a default flag and rejects the form if any field is blank. It then
 * posts the values through the base class's mMap, either to the add endpoint as request 23 or to
 * the update endpoint as request 24. When an address was passed in, the form is prefilled and the
 * request also carries its AddressBookId. parseData treats both request codes the same way.
 */
package com.elreno.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.Constants;
import com.elreno.android.R;
import com.elreno.android.activity.base.AsyncTaskActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.UserInfo;

import org.json.JSONObject;

/**
 * Adds a delivery address, or edits the one passed as extra "address" (UserInfo). The fields
 * are sent under the names the address list replies with; on success the screen finishes with
 * RESULT_OK, and the calling screen reloads its list.
 */
public class AddAddressActivity extends AsyncTaskActivity {
	private ImageView title_left_btn;
	private TextView title_tv;
	private TextView tv_right_btn;
	private EditText et_name, et_phone, et_province, et_city, et_county,
			et_address;
	private CheckBox cb_default;
	/** The address being edited; null when adding. */
	private UserInfo address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_address);
		// getSerializableExtra returns null when the caller passed no "address" extra. That null
		// is what puts both initView and save into add mode.
		address = (UserInfo) getIntent().getSerializableExtra("address");
		initView();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_province = (EditText) findViewById(R.id.et_province);
		et_city = (EditText) findViewById(R.id.et_city);
		et_county = (EditText) findViewById(R.id.et_county);
		et_address = (EditText) findViewById(R.id.et_address);
		cb_default = (CheckBox) findViewById(R.id.cb_default);

		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(this);
		tv_right_btn.setText(getResources().getString(R.string.save));
		tv_right_btn.setVisibility(View.VISIBLE);
		tv_right_btn.setOnClickListener(this);

		if (address == null) {
			title_tv.setText(getResources().getString(R.string.add_new_address));
		} else {
			title_tv.setText(getResources().getString(R.string.edit_address));
			et_name.setText(address.getName());
			et_phone.setText(address.getPhone());
			et_province.setText(address.getProvince());
			et_city.setText(address.getCity());
			et_county.setText(address.getCounty());
			et_address.setText(address.getAddress());
			cb_default.setChecked(address.isDefault());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String province = et_province.getText().toString().trim();
		String city = et_city.getText().toString().trim();
		String county = et_county.getText().toString().trim();
		String detail = et_address.getText().toString().trim();
		// Values are trimmed before this check, so a field holding only spaces counts as blank. It
		// stops the save with a toast and sends no request.
		if (name.length() == 0 || phone.length() == 0 || province.length() == 0
				|| city.length() == 0 || county.length() == 0
				|| detail.length() == 0) {
			showToast(getResources().getString(R.string.address_not_complete));
			return;
		}
		// mMap is a field reused for every request, so clearing it drops keys left from an earlier
		// call, such as an AddressBookId.
		mMap.clear();
		mMap.put("LinkMan", name);
		mMap.put("Mobile", phone);
		mMap.put("Province", province);
		mMap.put("City", city);
		mMap.put("County", county);
		mMap.put("Address", detail);
		mMap.put("IsDefaultAddress", cb_default.isChecked());
		// The token is read from the shared user preferences under "token". An empty string is
		// sent when none is stored.
		mMap.put("Token", MyApplication.getSharedUserInfo().getString("token", ""));
		if (address == null) {
			post(23, mMap, Constants.ADDADDRESSBOOK);
		} else {
			mMap.put("AddressBookId", address.getAddressBookId());
			post(24, mMap, Constants.UPDATEADDRESSBOOK);
		}
	}

	@Override
	public void parseData(int requestCode, JSONObject root) {
		// Only the two codes this screen posts are handled. The reply body in root is not read;
		// reaching here is taken as success, and the calling screen is told RESULT_OK.
		if (requestCode == 23 || requestCode == 24) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
