/*
 * Shows the category tree from the application's shared categoryList in an expandable list and
 * turns either a typed keyword or a tapped category into a launch of SearchActivity. Keyword
 * searches send "keyWord" with type "1", and category taps send "subject" (the group or child id)
 * with type "0". Expanding and collapsing take a round trip: the adapter's row click listener
 * posts a ZK or GB message carrying the group position to myHandler, which then calls expandGroup
 * or collapseGroup on the list. This is needed because the list's own group-click listener
 * consumes the click to start a search. The adapter is only attached when categoryList is
 * non-empty at creation time.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.db.DbManager;
import com.solrifen.mooccloud.longzhi.phone.entity.Category;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;
import com.solrifen.mooccloud.longzhi.phone.util.StringUtil;

import java.util.List;

/**
 * 搜索界面
 * 
 */
public class SearchStartActivity extends Activity  {
	

	private String TAG = "SearchStartActivity";
	private ExpandableListView expandableListView;
	private ZhituApplication app;
	private EditText searchEdit;
	public  DbManager dbManager; 
	private Button searchclearBtn;
	private String keyWord;
	private TextView searchTxt;
	/**
	 * Stays null when app.categoryList was null or empty during initView, and the list then has no
	 * adapter.
	 */
	public MyExpandableListViewAdapter adatper;
	/**
	 * Message codes for myHandler: ZK asks it to expand a group and GB to collapse one, and both
	 * carry the position under the key "groupPosition".
	 */
	public static final int ZK = 1;
	public static final int GB = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_searchstart);
		app = (ZhituApplication) this.getApplication();
		dbManager = new DbManager(getApplicationContext());
		initView();
		app.addActivity(this);
	}

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		// searchclearBtn is only assigned further down in initView, which is fine because this
		// listener runs on a later tap, after initView has finished.
		searchEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchclearBtn.setVisibility(View.VISIBLE);
				
			}
		});
		
		// Only the key-up of Enter starts a search, so one press runs clickSearch once rather than
		// on both the down and the up event.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                if (keyCode == KeyEvent.KEYCODE_ENTER  
                        && event.getAction() == KeyEvent.ACTION_UP) {  
                    clickSearch();
                    return true;  
                }  
                return false;  
            }  
        }); 
		
		searchclearBtn = (Button) findViewById(R.id.search_clear);
		searchclearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		// Always returns true, so a group tap never expands or collapses the group by itself; that
		// happens only through the adapter's row listener and myHandler. For example, a tap on
		// group 2 opens SearchActivity with subject = categoryList.get(2).id.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if(app.categoryList!=null && app.categoryList.size() != 0){
	        		Intent intent = new Intent();
	        		intent.setClass(SearchStartActivity.this, SearchActivity.class);
	        		intent.putExtra("subject", app.categoryList.get(groupPosition).id);
	        		intent.putExtra("type", "0");
	    	    	startActivity(intent);
	    	    	SearchStartActivity.this.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
	        	}
				return true;
			}
		});
		// Same launch as a group tap, but the subject is the id of the child entry inside that
		// group's subList.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if(app.categoryList!=null && app.categoryList.size() != 0){
	        		Intent intent = new Intent();
	        		intent.setClass(SearchStartActivity.this, SearchActivity.class);
	        		intent.putExtra("subject", app.categoryList.get(groupPosition).subList.get(childPosition).id);//子分类的
	        		intent.putExtra("type", "0");
	    	    	startActivity(intent);
	    	    	SearchStartActivity.this.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
	        	}
				return true;
			}
		});
		// The adapter gets the same List object that app.categoryList refers to, not a snapshot
		// taken at this point.
		if(app.categoryList!=null && app.categoryList.size() != 0){
			adatper = new MyExpandableListViewAdapter(this, app.categoryList,myHandler);
			expandableListView.setAdapter(adatper);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The StatService onResume and onPause calls are paired per activity and must stay
		// matched.
		StatService.onResume(this);
	}
	/**
	 * 点击搜索
	 */
	private void clickSearch() {
		// getCurrentFocus() can be null when no view has focus; the NullPointerException from
		// getWindowToken is caught here so the search still goes ahead.
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When offline, only the toast is shown and the typed text is not read. Input of only
		// spaces trims to "" before it is checked by StringUtil.isEmpty.
		if (CommonUtil.isNetworkAvilable(getApplicationContext())) {
			String str = searchEdit.getText().toString();
			keyWord = str.trim();
			if(StringUtil.isEmpty(keyWord)){
				Toast.makeText(this, "请输入关键字！", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.setClass(SearchStartActivity.this, SearchActivity.class);
				intent.putExtra("keyWord", keyWord);
				intent.putExtra("type", "1");
				startActivity(intent);
				SearchStartActivity.this.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
			}
		} else {
			Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Groups are the Category entries and children are each entry's subList, so every Category
	 * must have a non-null subList for getChildrenCount and getChildView to work. The handler is
	 * the activity's myHandler and receives the expand and collapse requests.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		public LayoutInflater inflater;
		public List<Category> li;
		public Context context;
		public Handler handler;

		public MyExpandableListViewAdapter(Context cont, List<Category> list,Handler myHandler) {
			this.context = cont;
			this.inflater = LayoutInflater.from(cont);
			this.li = list;	
			this.handler = myHandler;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return li.get(groupPosition).subList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled convertView already carries its ChildrenHolder in its tag, so
			// findViewById runs only when a row is first inflated.
			ChildrenHolder childrenHolder = null;
			if (convertView == null) {
				childrenHolder = new ChildrenHolder();
				convertView = inflater.inflate(R.layout.item_chilren, null);

				childrenHolder.textName = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(childrenHolder);
			} else {
				childrenHolder = (ChildrenHolder) convertView.getTag();
			}
			childrenHolder.textName.setText(li.get(
					groupPosition).subList.get(childPosition).name);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		protected class ChildrenHolder {
			TextView textName;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return li.get(groupPosition).subList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return li.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return li.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(R.layout.item_group, null);
				groupHolder.textName = (TextView) convertView.findViewById(R.id.textView1);
				groupHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView1);
				groupHolder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// pos is rewritten on every bind because a recycled row can show a different group;
			// the click listener reads the position back from this holder.
			groupHolder.pos = groupPosition;
			// The "shou" image is shown for an expanded group and "fang" for a collapsed one; the
			// first call is overridden when the group is collapsed.
			groupHolder.imageView.setBackgroundResource(R.drawable.shou);
			if(!isExpanded){
				groupHolder.imageView.setBackgroundResource(R.drawable.fang);
			}
			// A new listener replaces the old one on each bind, and isExpanded is the value
			// captured from this bind. It decides whether a tap sends ZK or GB.
			groupHolder.layout.setOnClickListener(new View.OnClickListener() {
				/**
				 * When clicked, expand or collapse this group.
				 */
				@Override
				public void onClick(View v) {
					// v is the RelativeLayout, and its grandparent is expected to be the inflated
					// row root that holds the GroupHolder tag. If the nesting differs, the
					// instanceof check drops the tap.
					final View parent = (View)v.getParent().getParent();
					Object tag = parent.getTag();
					if(null !=tag && tag instanceof GroupHolder ){
						GroupHolder vh = (GroupHolder) tag;
						if(!isExpanded){
							Message msg = new Message();  
			                Bundle data = new Bundle();  
			                data.putInt("groupPosition", vh.pos);   
			                msg.setData(data);  
			                msg.what=ZK;
			                handler.sendMessage(msg);
						}else{
							Message msg = new Message();  
			                Bundle data = new Bundle();  
			                data.putInt("groupPosition", vh.pos);   
			                msg.setData(data);  
			                msg.what=GB;
			                handler.sendMessage(msg);
						}
					}
				}
			});
			
			groupHolder.textName.setText(li.get(groupPosition).name);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		protected class GroupHolder {
			TextView textName;
			ImageView imageView;
			int pos;//postion
			RelativeLayout layout;
		}

		@Override 
		public void onGroupCollapsed(int groupPosition) { 
		   super.onGroupCollapsed(groupPosition); 
		} 
		@Override 
		public void onGroupExpanded(int groupPosition) { 
		   super.onGroupExpanded(groupPosition); 
		} 

	}
	/**
	 * Built during field initialisation on the main thread, so it is already non-null when
	 * initView passes it to the adapter. It also handles messages on the UI thread, where the list
	 * may be changed.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {   
            switch (msg.what) {   
                case ZK:   
                    // For example, a message with what = ZK (1) and groupPosition = 3 expands
                    // group 3.
                    int expos = msg.getData().getInt("groupPosition"); 
                	expandableListView.expandGroup(expos);
                break;   
                case GB:   
                	int copos = msg.getData().getInt("groupPosition"); 
                	expandableListView.collapseGroup(copos);
                break;   
            }   
            super.handleMessage(msg);   
        }
	};

	
}
