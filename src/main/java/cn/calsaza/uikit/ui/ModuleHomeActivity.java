/*
 * Shows one module's home screen. open() sends a module code to the news activity, the takeout
 * activity or this activity, and passes the title, code and URL as extras. onCreate reads those
 * extras, and initView shows a native fragment chosen by the code, or a web-page fragment that
 * loads the URL. initData then fetches the "more modules" list into a panel that a checkbox shows
 * and hides; picking an entry there opens another module, the home activity or a detail page. On
 * every resume except the first one in the process, the native fragment is asked to check its city
 * domain.
 */
package cn.calsaza.uikit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HouseHomeClientFactory;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.nativeui.server.resp.MoreModuleResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.common.helper.SkinHelper;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.PageLoadFragment;
import cn.calsaza.uikit.ui.house.HouseHomeFragment;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;
import cn.calsaza.uikit.ui.postHome.PostHomeFragment;
import cn.calsaza.uikit.ui.recruit.RecruitHomeFragment;
import cn.calsaza.uikit.ui.resold.ResoldHomeFragment;
import cn.calsaza.uikit.ui.takeout.TakeoutHomeActivity;
import cn.calsaza.uikit.ui.widget.MoreModuleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModuleHomeActivity extends BaseActivity {

    private final String TAG = ModuleHomeActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance in the process. The first onResume of any instance
     * clears it, so every later resume runs the domain check, even the first resume of a second
     * instance.
     */
    private static boolean isFirstOpen = true;

    public static final String EXTRA_MODULE_URL = "moduleUrl";
    public static final String EXTRA_MODULE_CODE = "moduleCode";
    public static final String EXTRA_TITLE = "title";

    private HouseHomeClientFactory houseHomeClientFactory = new HouseHomeClientFactory();

    private String title;
    private String moduleCode;
    private String moduleUrl;

    private Fragment currentFragment;
    private MoreModuleLayout moreModuleLayout;
    private CheckBox moreCheck;

    private String shareTitle;
    private String shareDescription;
    private String shareLogo;

    /**
     * Returns without doing anything when the caller is null or already destroyed. The extras use
     * the public key constants, which onCreate reads back.
     */
    public static void open(Activity activity, String moduleTitle, String moduleCode, String moduleUrl) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Class<?> targetActivity = routeTargetActivity(activity, moduleCode);
        Intent intent = new Intent(activity, targetActivity);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, moduleTitle);
        bundle.putString(EXTRA_MODULE_CODE, moduleCode);
        bundle.putString(EXTRA_MODULE_URL, moduleUrl);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * "article" goes to the news activity and "waimai" to the takeout activity. Any other code,
     * including null, stays here, because equals is called on the literal.
     */
    private static Class<?> routeTargetActivity(Activity activity, String moduleCode) {
        if ("article".equals(moduleCode)) {
            return NewsHomeActivity.class;
        } else if ("waimai".equals(moduleCode)) {
            return TakeoutHomeActivity.class;
        }
        return ModuleHomeActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_module_home);
        // When the extras or a key are missing, the field becomes an empty string rather than
        // null. This keeps moduleCode.equals in the panel listener from failing on a missing code.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            title = bundle == null ? "" : bundle.getString(EXTRA_TITLE, "");
            moduleCode = bundle == null ? "" : bundle.getString(EXTRA_MODULE_CODE, "");
            moduleUrl = bundle == null ? "" : bundle.getString(EXTRA_MODULE_URL, "");
        }
        // initView must run first, because the initData callbacks use moreCheck and
        // moreModuleLayout, which initView assigns.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // 打开滑动
        getSwipeBackLayout().setEnableGesture(true);

        // 注册Stores
        registerStores();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume of the process, right after the fragment was created.
        if (!isFirstOpen) {
            // 校验当前城市站点domain
            verifyHomeCityDomain();
        }
        if (isFirstOpen) {
            isFirstOpen = false;
        }
    }

    @Override
    protected void registerStores() {
    }

    private void initView() {
        LinearLayout rootLayout = getView(R.id.layout_root);
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        ImageView backIV = getView(R.id.iv_back);
        backIV.setOnClickListener(v -> super.onBackPressed());

        TextView titleTV = getView(R.id.tv_title);
        titleTV.setText(title);

		moreModuleLayout = getView(R.id.layout_more_module);
		moreModuleLayout.setOnClickModuleListener(new MoreModuleLayout.OnClickModuleListener() {
			@Override
			public void onClickModule(String title, String code, String moduleUrl) {
				// Picking the module already shown does not reopen it; it only unchecks the box,
				// and that check change hides the panel.
				if (isOriginModuleCode(code)) {
					if (moduleCode.equals(code)) {
						moreCheck.setChecked(false);
						return;
					}
					ModuleHomeActivity.open(ModuleHomeActivity.this, title, code, moduleUrl);
				} else if (isHomeNavCode(code)) {
					// The current skin configuration goes with the home screen so it keeps the
					// same look.
					HomeActivity.open(ModuleHomeActivity.this, moduleUrl, SkinHelper.getSkinConfig(getApplicationContext()));
				} else {
					openDetailPage(moduleUrl);
				}
			}

			@Override
			public void onOpenShare() {
				moreCheck.setChecked(false);
				// moduleUrl here is this activity's field, not a panel parameter. The share texts
				// stay null until initData finds an entry with this module's code.
				openShare(shareTitle, shareDescription, moduleUrl, shareLogo);
			}
		});
		moreCheck = getView(R.id.check_more);
		// Visibility is toggled on every check change instead of following isChecked. Box and
		// panel stay in step only while every change goes through the box, as in onClickModule and
		// onOpenShare.
		moreCheck.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> moreModuleLayout.setVisibility((View.GONE == moreModuleLayout.getVisibility() ? View.VISIBLE : View.GONE)));

		// A recreated activity already holds its restored fragment, which is kept instead of
		// adding a second one on top.
		currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout_home);
		if (currentFragment != null) {
			return;
		}
		// Only reached on a fresh start. A restored fragment would otherwise be joined by a second
		// fragment in the same container.
		currentFragment = getOriginalFragment(moduleCode);
		// 显示原生页面
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frameLayout_home, currentFragment).commit();
    }

    /**
     * An empty or null URL opens nothing.
     */
    private void openDetailPage(String moduleUrl) {
        if (TextUtils.isEmpty(moduleUrl)) {
            return;
        }
        LoadActivity.open(this, moduleUrl);
    }

    /**
     * The codes "house", "job", "info" and "tieba" get native fragments; any other code shows the
     * field moduleUrl in a web-page fragment. For example, "job" gives RecruitHomeFragment, while
     * an unknown "abc" loads moduleUrl.
     */
    private Fragment getOriginalFragment(String moduleCode) {
        if ("house".equals(moduleCode)) {
            return HouseHomeFragment.newInstance(false);
        } else if ("job".equals(moduleCode)) {
            return RecruitHomeFragment.newInstance();
        } else if ("info".equals(moduleCode)) {
        	return ResoldHomeFragment.newInstance();
		} else if ("tieba".equals(moduleCode)) {
        	return PostHomeFragment.newInstance();
		} else {
        	return PageLoadFragment.newInstance(moduleUrl);
		}
    }

    @Override
    protected void initData() {
		// The result arrives asynchronously; the button stays in its layout state until one of
		// these callbacks runs.
		houseHomeClientFactory.getMoreModuleList(new HNCallback<List<MoreModuleResp>, HNError>() {
			@Override
			public void onFail(HNError error) {
				// Guards against a callback that arrives before initView has assigned the box.
				if (moreCheck == null) {
					return;
				}
				// 失败、隐藏更多按钮
				moreCheck.setEnabled(false);
				moreCheck.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(List<MoreModuleResp> data) {
				if (moreCheck == null) {
					return;
				}
				// 成功
				moreCheck.setEnabled(true);
				moreCheck.setVisibility(View.VISIBLE);
				List<FuncResp> funcList = new ArrayList<>();
				// Copies each response into a FuncResp, the type the panel takes, keeping the
				// server order.
				for (MoreModuleResp moreModuleResp : data) {
					FuncResp funcResp = new FuncResp();
					funcResp.setName(moreModuleResp.getName());
					funcResp.setCode(moreModuleResp.getCode());
					funcResp.setIconUrl(moreModuleResp.getIconUrl());
					funcResp.setUrl(moreModuleResp.getUrl());
					funcResp.setTitle(moreModuleResp.getTitle());
					funcResp.setDescription(moreModuleResp.getDescription());
					funcResp.setLogo(moreModuleResp.getLogo());
					funcList.add(funcResp);
					// The entry whose code matches the current module supplies the share texts. If
					// several entries match, the last one wins.
					if (moreModuleResp.getCode().equals(moduleCode)) {
						shareTitle = moreModuleResp.getTitle();
						shareDescription = moreModuleResp.getDescription();
						shareLogo = moreModuleResp.getLogo();
					}
				}
				// Replaces the panel's entries with the list built above.
				moreModuleLayout.refreshModule(funcList);
			}
		});
	}

    /**
     * 让当前原生页面校验城市站点domain
     */
    private void verifyHomeCityDomain() {
        // Each cast matches the fragment type that getOriginalFragment makes for the same code.
        // Web-page modules fall through and are not checked.
        if ("house".equals(moduleCode)) {
            ((HouseHomeFragment) currentFragment).verifyCityDomain();
        } else if ("job".equals(moduleCode)) {
            ((RecruitHomeFragment) currentFragment).verifyCityDomain();
        } else if ("info".equals(moduleCode)) {
			((ResoldHomeFragment) currentFragment).verifyCityDomain();
		} else if ("tieba".equals(moduleCode)) {
			((PostHomeFragment) currentFragment).verifyCityDomain();
		}
    }

}
