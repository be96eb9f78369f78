/*
 * Runs the first-start guide: a four-page ViewPager of images, followed by an animated logo screen
 * where the user picks single or expert. The next icon on the last page hides the pager, shows the
 * logo layout and posts run() on mainHandler after one second. run() then starts the logo, label
 * and text animations. run() uses the animation sets built in initData and the views found in
 * initView, so both must be ready before it executes. Tapping single or expert saves the choice
 * and the is_first_start flag, then opens HomeActivity.
 */
package com.mireno.wedding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.view.PageIndicatorView;

public class SplashWelcomeActivity extends AbsActivity implements Runnable, ViewPager.OnPageChangeListener{
	private RelativeLayout logoLayout;
	private ImageView logo;
	private TextView single, expert, welcome, slogan, tips, content;
	private Animation logoTranslateOut, singleTranslateIn, expertTranslateIn, zoomIn, zoomOut, fadeIn, fadeOut;
	private AnimationSet logoAnimationSet, singleAnimationSet, expertAnimationSet;
	// 导航首页
	private RelativeLayout splashRLayout;
    private ViewPager viewPager;
    private PageIndicatorView mPageView;
    private SplashViewpagerAdapter adapter;
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Only single and expert register this listener here. is_first_start is set to false only at
	 * this point, so leaving during the pager or the animation shows the guide again on the next
	 * launch. commit() writes synchronously before HomeActivity starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.single:
	        	preferences.edit().putBoolean("is_expert", false).commit();
	        	break;
	        case R.id.expert:
	        	preferences.edit().putBoolean("is_expert", true).commit();
	        	break;
		}
		preferences.edit().putBoolean("is_first_start", false).commit();
		startActivity(new Intent(this,HomeActivity.class));
		finish();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_splash_welcome);
	}

	@Override
	public void saveData() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot indicator on the page the pager settled on.
		mPageView.setCurrentPage(position);
	}

	@Override
	public void initData() {
	    //tranlate animations
	    // logo 位移动画
	    logoTranslateOut = AnimationUtils.loadAnimation(this, R.anim.welcome_translate_shift_out);
	    singleTranslateIn = AnimationUtils.loadAnimation(this, R.anim.welcome_translate_single_shift_in);
	    expertTranslateIn = AnimationUtils.loadAnimation(this, R.anim.welcome_translate_expert_shift_in);    
	    // logo 缩放动画
	    zoomIn = AnimationUtils.loadAnimation(this, R.anim.welcome_scale_zoom_in);
	    zoomOut = AnimationUtils.loadAnimation(this, R.anim.welcome_scale_zoom_out);
	    // 渐显动画
	    fadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha_fade_in);
	    fadeOut = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha_fade_out);
	    // 结合 Logo 出现和消失的动画
	    logoAnimationSet = new AnimationSet(true);
	    // The logo set moves, shrinks and fades the logo at the same time, and passing true makes
	    // its parts share one interpolator. Fill-after keeps the end state, so the logo stays
	    // faded out instead of snapping back.
	    logoAnimationSet.addAnimation(logoTranslateOut);
	    logoAnimationSet.addAnimation(zoomOut);
	    logoAnimationSet.addAnimation(fadeOut);
	    logoAnimationSet.setFillEnabled(true);
	    logoAnimationSet.setFillAfter(true);
	    logoAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// The tips and content text appear only after the logo has finished its exit
			// animation.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 文字的出现
				tips.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
			}
		});
	    // 结合 “个人”的出现动画
	    singleAnimationSet = new AnimationSet(true);
	    singleAnimationSet.addAnimation(singleTranslateIn);
	    singleAnimationSet.addAnimation(zoomIn);
	    singleAnimationSet.addAnimation(fadeIn);
	    singleAnimationSet.setFillEnabled(true);
	    singleAnimationSet.setFillAfter(true);
	    singleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Both labels start GONE from initView and are revealed here when the single set
				// starts. expert is revealed here too, because the expert set's own listener does
				// nothing.
				single.setVisibility(View.VISIBLE);
				expert.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	    // 结合“专家” 的出现动画
	    expertAnimationSet = new AnimationSet(true);
	    // Built like the single set but with expert's own translate, and it reuses the same zoomIn
	    // and fadeIn objects as the single set.
	    expertAnimationSet.addAnimation(expertTranslateIn);
	    expertAnimationSet.addAnimation(zoomIn);
	    expertAnimationSet.addAnimation(fadeIn);
	    expertAnimationSet.setFillEnabled(true);
	    expertAnimationSet.setFillAfter(true);
	    expertAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	@Override
	public void initView() {
		// logo
		logoLayout = (RelativeLayout) findViewById(R.id.rlayout);
	    logo = (ImageView) findViewById(R.id.app_logo);
	    // 选择
	    single = (TextView) findViewById(R.id.single);
	    expert = (TextView) findViewById(R.id.expert);
	    // 字体
	    welcome = (TextView) findViewById(R.id.welcome);
	    slogan = (TextView) findViewById(R.id.slogen);
	    tips = (TextView) findViewById(R.id.tips);
	    content = (TextView) findViewById(R.id.content);
	    // 选择点击事件
	    single.setOnClickListener(this);
	    expert.setOnClickListener(this);
	    // 初始化类型
	    single.setVisibility(View.GONE);
	    // The single and expert labels and the tips and content text stay GONE until the animation
	    // listeners built in initData reveal them.
	    expert.setVisibility(View.GONE);
	    tips.setVisibility(View.GONE);
	    content.setVisibility(View.GONE);
	    // 引导页
        /*主页*/
        splashRLayout = (RelativeLayout) findViewById(R.id.splash_rlayout);
        /*viewpger*/
        viewPager = (ViewPager) findViewById(R.id.pager);
        mPageView = (PageIndicatorView) findViewById(R.id.pageView);
        adapter = new SplashViewpagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The indicator count is fixed at 4 to match the adapter's getCount.
        mPageView.setTotalPage(4);
        mPageView.setCurrentPage(0);
        viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void updateView() {
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void run() {
	    // The logo, single and expert sets start together. Welcome and slogan get the plain
	    // fadeOut, and that same fadeOut object is also part of the logo set.
	    logo.startAnimation(logoAnimationSet);
	    single.startAnimation(singleAnimationSet);
	    expert.startAnimation(expertAnimationSet);

	    welcome.startAnimation(fadeOut);
	    slogan.startAnimation(fadeOut);
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		
	}

	@Override
	public void freeData() {
		
	}
	 /**
	  * Supplies the four guide pages. Each page view is its own key: instantiateItem adds and
	  * returns it, isViewFromObject compares it with equals, and destroyItem removes it.
	  */
	 public class SplashViewpagerAdapter extends PagerAdapter{

	        private Context context;
	        private LayoutInflater inflater;

	        public SplashViewpagerAdapter(Context ctx){
	            context = ctx;
	            inflater = LayoutInflater.from(ctx);
	        }

	        @Override
	        public Object instantiateItem(ViewGroup view, int pos) {
	            // Inflated without attaching to the parent and then added below with addView,
	            // because a PagerAdapter must add each page to the container itself.
	            View imageLayout = inflater.inflate(R.layout.splash_view_pager_item, view, false);
	            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
	            imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
	            // Positions 0 to 3 pick the four splash drawables, and getCount keeps pos within
	            // that range.
	            if(pos == 0){
                	imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_one));
                }
	            if(pos == 1){
	            	imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_two));
	            }
	            if(pos == 2){
	            	imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_three));
	            }
	            if(pos == 3){
	            	imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_four));
	            }
	            //下一步
	            ImageView ivNext = (ImageView) imageLayout.findViewById(R.id.next);
	            // Only the last page shows the next icon, so the guide can be left only after
	            // reaching page 4.
	            if(3 == pos ){
	            	ivNext.setVisibility(View.VISIBLE);
	            }
	            else{
	            	ivNext.setVisibility(View.GONE);
	            }
	            ivNext.setOnClickListener(new View.OnClickListener() {  
	                @Override
	                public void onClick(View v) {
	                	// Hides the pager and shows the logo layout right away. The animations
	                	// wait for the delayed run().
	                	splashRLayout.setVisibility(View.GONE);
	                	// 滑动完成后，进入动画效果runable
	                	logoLayout.setVisibility(View.VISIBLE);
	                	mainHandler.postDelayed(SplashWelcomeActivity.this, 1000);
	                }
	            });
	           
	            view.addView(imageLayout, 0);
	            return imageLayout;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            container.removeView((View) object);
	        }

	        @Override
	        public int getCount() {
	            return  4;
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view.equals(object);
	        }

	        @Override
	        public void restoreState(Parcelable state, ClassLoader loader) {
	        }

	        /**
	         * Returns null, so the pager keeps no adapter state when the activity is recreated.
	         */
	        @Override
	        public Parcelable saveState() {
	            return null;
	        }
	    }
}
