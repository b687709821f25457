/*
 * Lets the user pick a country or area code from a list built from the country_list string array.
 * The list is grouped by the pinyin initial of each name and has a side letter bar and a search
 * box. initDatas parses each "name,code" entry, sorts the entries with PinyinComparator and gives
 * them to SortAdapter. The letter bar jumps to the first row with the touched letter, and each
 * keystroke rebuilds a filtered, re-sorted list. Tapping a row returns the chosen
 * RegisterCountryModle as the "selectCountryModle" extra with RESULT_OK and closes the screen.
 */
package com.bralarel.ejianli.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.RegisterCountryModle;
import com.bralarel.ejianli.utils.CharacterParser;
import com.bralarel.ejianli.view.ClearEditText;
import com.bralarel.ejianli.view.SideBar;
import com.bralarel.ejianli.view.SideBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 国家地区选择
 */
public class RegisterSelectCountryActivity extends BaseActivity {
	private SortAdapter adapter;
	private ClearEditText clearEt;
	private CharacterParser characterParser;
	/**
	 * Every parsed entry, used as the source for each filter pass. The adapter points either to
	 * this list or to a filtered copy.
	 */
	private List<RegisterCountryModle> SourceDateList;

	private PinyinComparator pinyinComparator;
	private SideBar sb;
	private TextView tv_dialog;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_base_select_country);
		fetchIntent();
		bindViews();
		// Listeners are attached before initDatas creates the adapter. This works because they
		// only read adapter when an event fires.
		bindListeners();

		initDatas();
		getDatas();// 加载数据
	}

	private void fetchIntent() {

	}

	private void bindViews() {
		sb = (SideBar) findViewById(R.id.sidrbar);
		tv_dialog = (TextView) findViewById(R.id.dialog);
		lv = (ListView) findViewById(R.id.country_lvcountry);
		clearEt = (ClearEditText) findViewById(R.id.filter_edit);

	}

	private void initDatas() {
		setBaseTitle(getString(R.string.area));
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 设置右侧触摸时显示字母的控件
		sb.setTextView(tv_dialog);
		// 从res 资源文件中获取国家 名称，获取编码
		SourceDateList = filledData(getResources().getStringArray(
				R.array.country_list));

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// 最后在调用Adapter
		adapter = new SortAdapter(this, SourceDateList);
		// This adapter instance stays on the ListView. Filtering only swaps its backing list
		// through updateListView.
		lv.setAdapter(adapter);

	}

	private void bindListeners() {
		sb.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row in the current list has that letter, so the list stays where it
				// is.
				if (position != -1) {
					lv.setSelection(position);
				}
			}
		});// 设置右侧触摸监听

		// 根据输入框输入值的改变来过滤搜索
		clearEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// listview条目点击事件
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The plain ListView has no header, so position indexes the adapter's current list
				// directly, including a filtered one.
				Intent intent = new Intent();
				intent.putExtra("selectCountryModle",
						(RegisterCountryModle) adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getDatas() {

	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}

	/**
	 * 获取国家 排序
	 * @param date
	 * @return
	 */
	private List<RegisterCountryModle> filledData(String[] date) {
		List<RegisterCountryModle> mSortList = new ArrayList<RegisterCountryModle>();

		for (int i = 0; i < date.length; i++) {
			RegisterCountryModle sortModel = new RegisterCountryModle();
			// Each entry must contain a comma. For "Abc,12" the name is "Abc" and areaCode is
			// "12". An entry without a comma throws ArrayIndexOutOfBoundsException.
			String name = date[i].split(",")[0];
			sortModel.areaCode = date[i].split(",")[1];

			sortModel.name = name;
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(name);
			// Only the first pinyin character decides the group. Anything outside A-Z becomes "#",
			// and an empty pinyin string would throw here.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 检测拼音以 A-Z
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		List<RegisterCountryModle> filterDateList = new ArrayList<RegisterCountryModle>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query reuses SourceDateList itself, not a copy. The sort below then
			// reorders the source list, which is already sorted.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			// A country matches when the query appears anywhere in its name or starts its pinyin.
			// Both checks are case-sensitive.
			for (RegisterCountryModle sortModel : SourceDateList) {
				String name = sortModel.name;
				// 匹配中文或者拼音
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Section lookups and letter headers from now on work on the filtered rows.
		adapter.updateListView(filterDateList);
	}

	/**
	 * 为ListView填充数据
	 */
	class SortAdapter extends BaseListAdapter<RegisterCountryModle> implements
			SectionIndexer {

		public SortAdapter(Context context, List<RegisterCountryModle> list) {
			super(context, list);

		}

		public void updateListView(List<RegisterCountryModle> list) {
			// Stores the given list reference, so later changes to that list show through this
			// adapter.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_letter;

			TextView tv_area_code;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final RegisterCountryModle mContent = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.coutry_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.tv_letter = (TextView) convertView
						.findViewById(R.id.catalog);
				viewHolder.tv_area_code = (TextView) convertView
						.findViewById(R.id.tv_area_code);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的char ascii 值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// A row shows its letter header only if it is the first row with that letter. For
				// rows A, A, B, positions 0 and 2 show headers. This relies on the list being
				// sorted so that equal letters sit next to each other.
				viewHolder.tv_letter.setVisibility(View.VISIBLE);
				viewHolder.tv_letter.setText(mContent.sortLetters);
			} else {
				viewHolder.tv_letter.setVisibility(View.GONE);
			}

			viewHolder.tv_area_code.setText("+" + list.get(position).areaCode);
			viewHolder.tv_title.setText(this.list.get(position).name);
			return convertView;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的char ascii 值
		 * @param position
		 * @return
		 */
		@Override
		public int getSectionForPosition(int position) {
			// The section is the char code of the row's sort letter. For example, 'B' gives 66 and
			// '#' gives 35.
			return list.get(position).sortLetters.charAt(0);
		}

		/**
		 * 根据分类的首字符的char ascii值获取其第一次出现该首字母的位置
		 * @param section
		 * @return
		 */
		@Override
		public int getPositionForSection(int section) {
			// A linear scan for the first row whose letter matches. It runs once per displayed
			// row, so the cost grows with the list size.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).sortLetters;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用 # 代替
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			// Trims the string and upper-cases its first character, returning it only if it is
			// A-Z, otherwise "#". A blank string throws here.
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}

		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	class PinyinComparator implements Comparator<RegisterCountryModle> {
		@Override
		public int compare(RegisterCountryModle o1, RegisterCountryModle o2) {
			// Equal letters compare as 0, and Collections.sort is stable, so those rows keep their
			// order from the array. "#" sorts after every letter, and "@" before. For example,
			// compare("#", "A") returns 1.
			if (o1.sortLetters.equals(o2.sortLetters)) {
				return 0;
			} else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
				return -1;
			} else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
				return 1;
			} else {
				return o1.sortLetters.compareTo(o2.sortLetters);
			}
		}
	}

}
