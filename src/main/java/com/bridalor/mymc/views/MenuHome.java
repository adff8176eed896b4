/*
 * Builds the home screen as a FragmentTabHost with two tabs, Dashboard and News Feed, whose
 * fragments go into the vpHomeMenuContent container through the child fragment manager. The tab
 * strip is hidden once the activity is created, and onPageSelected selects the tab with the same
 * index as a page. The current tab tag is saved into the instance state.
 */
package com.bridalor.mymc.views;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalor.mymc.R;
import com.bridalor.mymc.core.Logging;

import java.util.List;
import java.util.Vector;

public class MenuHome extends Fragment implements View.OnClickListener, TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{
    private FragmentTabHost mTabHost;
    private ViewPager mViewPager;

    private MenuHomePagerAdapter    mPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to the container, because the fragment
        // framework adds the returned view itself.
        FragmentTabHost retval = (FragmentTabHost) inflater.inflate(R.layout.home_tabbed_view, container, false);
        mTabHost = (FragmentTabHost) retval.findViewById(android.R.id.tabhost);


        // The tabs are built here, before onActivityCreated hides the tab widget.
        SetupTabs(savedInstanceState);

        return retval;
    }

    private void setupTab()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is retained across configuration changes instead of being
        // recreated.
        setRetainInstance(true);

        // Tabs are still registered, but their strip is not shown.
        mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        // The saved tag is either "Dashboard" or "NewsFeed". These tags differ from the labels
        // shown on screen.
        savedState.putString("tab", mTabHost.getCurrentTabTag());
        super.onSaveInstanceState(savedState);
        Logging.v("MenuHome", "onSaveInstanceState called");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        Logging.v("MenuHome", "onViewStateRestored called");
    }

    private void SetupTabs(Bundle args)
    {
        // setup must run before any addTab call. It ties the tab host to the child fragment
        // manager and to the container that shows each tab's fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.vpHomeMenuContent);
        mTabHost.setOnTabChangedListener(this);

        // Before Honeycomb, each tab gets a holo-styled indicator view and a list divider, and
        // receives the saved-state bundle as its arguments. Newer versions use plain text labels
        // and pass null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            mTabHost.getTabWidget().setDividerDrawable(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));

            View tabIndicator1 = getActivity().getLayoutInflater().inflate(R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
            View tabIndicator2 = getActivity().getLayoutInflater().inflate(R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);

            TextView text = (TextView)tabIndicator1.findViewById(android.R.id.title);
            text.setText("Dashboard");
            mTabHost.addTab(mTabHost.newTabSpec("Dashboard").setIndicator(tabIndicator1), MenuHomeDashboard.class, args);

            text = (TextView)tabIndicator2.findViewById(android.R.id.title);
            text.setText("News Feed");
            mTabHost.addTab(mTabHost.newTabSpec("NewsFeed").setIndicator(tabIndicator2), MenuHomeNewsFeed.class, args);
        }
        else
        {
            mTabHost.addTab(mTabHost.newTabSpec("Dashboard").setIndicator("Dashboard"), MenuHomeDashboard.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("NewsFeed").setIndicator("News Feed"),MenuHomeNewsFeed.class, null);
        }
    }

    /**
     * Fragments are added in the same order as the tabs, so page index 0 is Dashboard and index 1
     * is News Feed, which is the mapping onPageSelected relies on.
     */
    private void SetupViewPager()
    {
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(getActivity(), MenuHomeDashboard.class.getName()));
        fragments.add(Fragment.instantiate(getActivity(), MenuHomeNewsFeed.class.getName()));
        mPagerAdapter = new MenuHomePagerAdapter(getActivity().getSupportFragmentManager(),fragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

    }



    @Override
    public void onClick(View v)
    {
        // Shows a short toast for two view ids. Other ids are ignored.
        switch (v.getId())
        {
            case R.layout.dashboard_widget_item_journal:
                Toast.makeText(v.getContext(), "My Journal Clicked",Toast.LENGTH_SHORT).show();
                break;
            case R.layout.dashboard_widget_item_tasks:
                Toast.makeText(v.getContext(), "My Tasks Clicked",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId)
    {
        Logging.v("MenuHome", String.format("onSaveInstanceState with tag: %s", tabId));

        int position = mTabHost.getCurrentTab();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page positions line up with tab indexes: 0 is Dashboard and 1 is NewsFeed.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the prebuilt fragments from the list it is given rather than creating new ones. The
     * count is that list's size.
     */
    public class MenuHomePagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public MenuHomePagerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
        @Override
        public int getCount() {
            return this.fragments.size();
        }


    }

}
