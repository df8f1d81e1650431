/*
 * Fills the scroll view's single child ViewGroup with one view per adapter item, creating each
 * through getView with no recycled view. A DataSetObserver keeps that container in step with the
 * adapter. A change notification rebuilds every child, and invalidation empties the container.
 */
package com.telnozo.demo.beauty.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public class TCHorizontalScrollView extends HorizontalScrollView
{
	private Adapter mAdapter;

	private DataSetObserver mObserver;

	public TCHorizontalScrollView(Context context)
	{
		super(context);

		initialize();
	}


	public TCHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialize();
	}

	public TCHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);

		initialize();
	}

	/**
	 * Requires a non-null adapter and a ViewGroup at child index 0. The old adapter is
	 * unregistered first, so its notifications no longer rebuild this container.
	 */
	public void setAdapter(Adapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);

		updateAdapter();
	}

	private void updateAdapter()
	{
		ViewGroup container = (ViewGroup) getChildAt(0);
		container.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			container.addView(mAdapter.getView(i, null, container));
		}
	}

	/**
	 * Every constructor calls this, so mObserver exists before setAdapter registers it.
	 */
	void initialize()
	{
		mObserver = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();

				updateAdapter();
			}

			@Override
			public void onInvalidated()
			{
				super.onInvalidated();

				((ViewGroup) getChildAt(0)).removeAllViews();
			}
		};
	}

	/**
	 * index counts container children in adapter order, so it must be below getCount(). The click
	 * runs whatever listener that item view carries.
	 */
	public void setClicked(int index){
		ViewGroup viewGroup=(ViewGroup) getChildAt(0);
		viewGroup.getChildAt(index).performClick();
	}


}
