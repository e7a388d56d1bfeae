/*
 * Shows the provinces and cities read from the bundled asset cityList.txt and returns the chosen
 * city to the caller. loadData reads the asset through getJson and turns the JSON array into
 * CityEntry objects with Gson. It hands them to setData, which builds a new adapter. Pull refresh
 * and pull load are switched off. Tapping a level "2" entry when fromType is 2 looks up its
 * parent's name as the province and finishes with a RESULT_OK intent carrying Province and City.
 */
package com.example.dongdongshoucourier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.adapter.CityListAdapter;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.CityEntry;
import com.example.dongdongshoucourier.view.XListView;
import com.example.dongdongshoucourier.view.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @category 城市列表
 */
public class CityListActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {
	private List<CityEntry> listData = new ArrayList<CityEntry>();
	private XListView mListView;
	private CityListAdapter mAdapter;
	private int pageIndex = 1;
	/**
	 * Read from the launching intent's "fromType" extra. Only the value 2 makes a tap return a
	 * result.
	 */
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_list);
		initView();
		
		loadData();

	}

	private void initView() {
		Intent intent = getIntent();
		fromType = intent.getExtras().getInt("fromType");
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(ListItemClickListener);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void loadData() {

		// If the asset cannot be parsed, the exception is only logged. listData keeps its earlier
		// contents, an empty list on first load, and setData still shows it.
		try {
			JSONArray respJson = new JSONArray(getJson("cityList.txt"));
			Gson gson = new Gson();
			listData = gson.fromJson(respJson.toString(),
					new TypeToken<List<CityEntry>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setData();

	}

	private void setData() {
		mAdapter = new CityListAdapter(this, listData);
		mListView.setAdapter(mAdapter);
		onLoad();
	}

	/**
	 * Both refresh and load more reread the whole asset file and replace the adapter.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadData();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private OnItemClickListener ListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表头占第 0 位，所以数据下标为 position-1
			if (listData.get(position-1).getLevel().equals("2")) {

				// Only level "2" entries react to a tap. The province is the areaName of the entry
				// whose _id equals the tapped entry's parentId. If none matches, it stays empty;
				// if several match, the last one wins.
				switch (fromType) {
				case 2:
					String Province = "";
					for (int i = 0; i < listData.size(); i++) {
						if (listData.get(position-1).getParentId()
								.equals(listData.get(i).get_id())) {
							Province = listData.get(i).getAreaName();
						}
					}
					Intent intent = new Intent(CityListActivity.this,
							AddListenLineActivity.class);
					intent.putExtra("Province", Province);
					intent.putExtra("City", listData.get(position-1).getAreaName());
					// The caller reads these two extras in onActivityResult under the request code
					// it used.
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				}
			}

		}
	};

	/**
	 * Concatenates the asset's lines with the line breaks dropped. On an IOException it logs the
	 * error and returns whatever was read before it.
	 */
	private String getJson(String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					getAssets().open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
}
