/*
 * Search box with a drop-down list of matching countries. Each text change queries the outer
 * database by prefix, refills one shared results list, and then sizes, shows or hides the list
 * container. Child views are looked up in initViews, which runs from onFinishInflate, so the
 * layout must be inflated from XML holding those ids before any other method is used. Focus drives
 * visibility: losing focus hides the keyboard and the container, and gaining it shows them again
 * if results exist. While results are shown the layout itself is clickable, so a tap outside the
 * list reaches onClick and clears focus; a picked row goes to the optional
 * SearchItemClickListener.
 */
package com.lanretix.android.auworldservice.ui;

import app.adapter.CountryAdapter;

import app.logging.AuUtils;
import app.logging.Logger;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.model.AreaInformation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchLayout extends RelativeLayout implements View.OnClickListener
{
	private AutosizingEditText searchInput;
	private ListView resultList;
	private FrameLayout resultContainer;
	private ImageButton clearButton;
	/**
	 * Filled in place by queryCountries on each text change and read by the adapter, the focus
	 * listener and resizeListHeight. It is created in the constructor so it exists before
	 * initViews hands it to the adapter.
	 */
	private List<AreaInformation> results;
	private SearchItemClickListener itemClickListener;

	/**
	 * Callback for a row picked from the result list.
	 */
	public interface SearchItemClickListener
	{
		public void onSearchItemClick(AreaInformation area);
	}

	public SearchLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.results = new ArrayList<AreaInformation>();
	}

	private void initViews()
	{
		// The layout starts unclickable, so taps fall through to views beneath it until results
		// appear; onTextChanged and the focus listener switch this on and off along with the list.
		this.setOnClickListener(this);
		this.setClickable(false);

		this.resultList = (ListView) findViewById(R.id.list_search_result);
		this.resultContainer = (FrameLayout) findViewById(R.id.layout_list_searchlayout);
		this.searchInput = (AutosizingEditText) findViewById(R.id.edittext_search);

		this.clearButton = (ImageButton) findViewById(R.id.btn_clear);

		this.clearButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchInput.setText("");
			}
		});

		// One pixel, matching the dividerOffset that resizeListHeight adds per row.
		this.resultList.setDividerHeight(1);
		// The adapter is built over the results list; onTextChanged refills that list and then
		// calls notifyDataSetChanged on this adapter.
		final CountryAdapter adapter = new CountryAdapter(getContext(), this.results);

		this.resultList.setAdapter(adapter);
		this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CountryAdapter adapter = ((CountryAdapter) parent.getAdapter());
				AreaInformation area = (AreaInformation) adapter.getItem(position);

				Logger.info("onItemClick position = " + position + " countryRegionId = " + area.getCountryRegionId());

				if (itemClickListener != null)
				{
					itemClickListener.onSearchItemClick(area);
				}

				// Clearing focus fires the focus listener below, which hides the keyboard and the
				// result container once the selection has been reported.
				searchInput.clearFocus();
			}
		});

		this.searchInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// INVISIBLE keeps the container's space in the layout, unlike the GONE used when a
				// search finds nothing.
				if (hasFocus == false)
				{
					SearchLayout.this.setClickable(false);

					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					SearchLayout.this.resultContainer.setVisibility(View.INVISIBLE);
				}
				else
				{
					SearchLayout.this.resultList.setVisibility(View.VISIBLE);

					// With no results the container stays hidden even though the list itself was
					// made visible.
					if (SearchLayout.this.results.isEmpty() == false)
					{
						SearchLayout.this.setClickable(true);
						SearchLayout.this.resultContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		this.searchInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every change starts from an empty list, so an emptied box leaves no results and
				// the container is hidden below.
				SearchLayout.this.results.clear();

				final String input = s.toString();

				if (!TextUtils.isEmpty(input))
				{
					clearButton.setVisibility(View.VISIBLE);
					queryCountries(input, results);
				}
				else
				{
					clearButton.setVisibility(View.GONE);
				}

				if (SearchLayout.this.results.isEmpty())
				{
					SearchLayout.this.setClickable(false);
					SearchLayout.this.resultContainer.setVisibility(View.GONE);
				}
				else
				{
					SearchLayout.this.setClickable(true);
					// Height is set before the container is shown, so it opens at the right size
					// for the new result count.
					SearchLayout.this.resizeListHeight(SearchLayout.this.resultList, SearchLayout.this.results);
					SearchLayout.this.resultContainer.setVisibility(View.VISIBLE);
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Done action is consumed; returning false for any other action lets the
				// default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
	}

	/*
	 * Sizes the list to at most five rows; with more results the fifth row is shown half.
	 */
	private void resizeListHeight(ListView listView, List<?> datas)
	{
		if (datas == null || datas.size() == 0)
			return;

		int totalHeight = 0;

		// Worked example: 7 rows of 100 px give four full rows at 101 each plus half of the fifth
		// at 51, for 455; 3 rows give 303.
		int targetNum = (datas.size() > 5 ? 5 : datas.size());

		for (int i = 0; i < targetNum; i++)
		{
			// Each row is built fresh from the adapter with no recycled view and measured
			// unconstrained, so the height follows the row's own content.
			final View listItem = listView.getAdapter().getView(i, null, listView);
			listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			// One pixel per row, matching the divider height set in initViews.
			int dividerOffset = 1;

			if (5 < datas.size() && i == 4)
				totalHeight += ((listItem.getMeasuredHeight() / 2) + dividerOffset);
			else
				totalHeight += (listItem.getMeasuredHeight() + dividerOffset);
		}

		// The computed height goes on this header view rather than on the ListView, using
		// FrameLayout params, so that view must sit inside a FrameLayout.
		final RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.layout_list_headerview);

		headerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, totalHeight));
	}

	private void queryCountries(String input, List<AreaInformation> outCountries)
	{
		// Appending % turns the input into a prefix pattern for LIKE: "Fra" becomes "Fra%",
		// matching values that start with it.
		input += "%";

		Cursor c = null;
		try
		{
			// A new manager is created per query. The name, the two kana columns and the five
			// alias columns are each tested against the same pattern, and rows come back in
			// ascending display_priority, which becomes the list order.
			c = new AuWorldServiceOuterDBManager(getContext().getApplicationContext())
					.query(new CountrySearchInformationTableInfo(),
							new String[] {
									"_id",
									"area_id",
									"country_region_id",
									"country_region_name",
							},
							"country_region_name like ? "
									+ " OR hiragana like ? "
									+ " OR katakana like ? "
									+ " OR alias_1 like ? "
									+ " OR alias_2 like ? "
									+ " OR alias_3 like ? "
									+ " OR alias_4 like ? "
									+ " OR alias_5 like ? ",
							new String[] {
									input,
									input,
									input,
									input,
									input,
									input,
									input,
									input,
							},
							"display_priority asc");

			// Rows are appended to outCountries without clearing it, so the caller must empty the
			// list first.
			while (c.moveToNext())
			{
				outCountries.add(AreaInformation.createFromCursor(c));
			}
		}
		finally
		{
			// Closes the cursor whether the rows were read or an exception was thrown.
			AuUtils.closeQuietly(c);
		}
	}

	public void clearSearch()
	{
		// Setting empty text runs onTextChanged, which empties the results and hides the container
		// and the clear button; clearing focus then hides the keyboard.
		this.searchInput.setText("");
		this.searchInput.clearFocus();
	}

	@Override
	public void onClick(View v)
	{
		// Reached only while the layout is clickable, that is while results are shown; clearing
		// focus collapses the list.
		this.searchInput.clearFocus();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		this.initViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Looked up again and shrunk on each layout pass, before super.onLayout places the
		// children.
		this.searchInput = (AutosizingEditText) findViewById(R.id.edittext_search);
		this.searchInput.shrinkTextToFit();

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public void onScreenStateChanged(int screenState)
	{
		super.onScreenStateChanged(screenState);
	}

	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setOnSearchItemClickListener(SearchItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}
}
