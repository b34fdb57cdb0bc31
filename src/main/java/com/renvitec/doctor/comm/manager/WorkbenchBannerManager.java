/*
 * Shows the workbench banner row and drives its auto-play. onBindViewHolder hands the bound
 * BannerPager, with a BannerAdapter over the item's banners, to this binder. The playNext
 * runnable, posted on a main-thread Handler, turns that pager one page every INTERVAL ms. The
 * pager's operating callback writes the flag that playNext reads, so a turn is skipped while the
 * user touches the banner. Taps on a page go to the OnBannerItemClickListener with that page's
 * banner.
 */
package com.renvitec.doctor.comm.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.BannerData;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.HomeData;
import com.renvitec.doctor.wiget.BannerPager;

import java.util.List;

/**
 * The workbench's banner row: a pager of banner images that turns to the next page every few
 * seconds between startAutoPlay and stopAutoPlay, except while a finger is on it.
 */
public class WorkbenchBannerManager extends ItemViewBinder<BannerData, WorkbenchBannerManager.BannerHolder> {

    private static final long INTERVAL = 4000;

    private final OnBannerItemClickListener listener;
    /**
     * Bound to the main looper, so playNext runs on the UI thread, where the pager may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pager bound last; null until the banner row is shown.
     */
    private BannerPager pager;
    /**
     * Set by the pager's operating callback; true while the user is working the pager, which makes
     * playNext skip its turn.
     */
    private boolean operating;

    /**
     * Reposts itself after each run, even when it skipped the turn, so the loop goes on until
     * stopAutoPlay removes it.
     */
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (pager != null && !operating) {
                int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
                if (count > 1) {
                    // Wraps to the first page after the last: with 3 pages and page 2 showing, (2
                    // + 1) % 3 gives 0.
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
                }
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public WorkbenchBannerManager(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void startAutoPlay() {
        // Removing first keeps repeated calls from stacking two loops that would turn the pager
        // twice per interval.
        handler.removeCallbacks(playNext);
        handler.postDelayed(playNext, INTERVAL);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(playNext);
    }

    @Override
    protected BannerHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BannerHolder(inflater.inflate(R.layout.item_workbench_banner, parent, false));
    }

    @Override
    protected void onBindViewHolder(BannerHolder holder, BannerData item) {
        // Each bind replaces the pager that playNext drives and gives it a fresh adapter, so the
        // loop follows the row bound last.
        pager = holder.pager;
        pager.setOnOperatingListener(new BannerPager.OnOperatingListener() {
            @Override
            public void onOperating(boolean isOperating) {
                operating = isOperating;
            }
        });
        pager.setAdapter(new BannerAdapter(item.banners));
    }

    static class BannerHolder extends BaseViewHolder {
        final BannerPager pager;

        BannerHolder(View itemView) {
            super(itemView);
            pager = (BannerPager) itemView.findViewById(R.id.banner_pager);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        private final List<HomeData.Banner> banners;

        BannerAdapter(List<HomeData.Banner> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final HomeData.Banner banner = banners.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default icon is both the placeholder and the error image; no transformations are
            // applied.
            ImageLoader.getInstance().getLoader().load(banner.imageUrl, imageView,
                    R.mipmap.ic_default, R.mipmap.ic_default, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBannerItemClick(banner);
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(HomeData.Banner banner);
    }
}
