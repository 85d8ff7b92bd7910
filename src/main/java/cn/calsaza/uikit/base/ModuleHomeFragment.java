package cn.calsaza.uikit.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.TopNewsInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.city.CitySelectActivity;
import cn.calsaza.uikit.ui.widget.TopNewsLayout;

import java.util.List;

/**
 * The native home page of a module: its top news for the chosen city site, loaded again when
 * another city site was chosen meanwhile.
 */
public abstract class ModuleHomeFragment extends Fragment {

    protected TopNewsLayout mTopNewsLayout;
    /**
     * The domain of the city site last loaded. It is null when no site was chosen.
     */
    private String mLoadedDomain;

    /**
     * The page's layout. It must contain layout_top_news.
     */
    protected abstract int layout();

    /**
     * Loads the page's data for the city.
     */
    protected abstract void load(int cityId);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        mTopNewsLayout = view.findViewById(R.id.layout_top_news);
        mTopNewsLayout.setOnClickCityTopListener(url -> LoadActivity.open(requireActivity(), url));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    private void reload() {
        SiteCityResp city = CitySelectActivity.getSiteCity(requireActivity());
        mLoadedDomain = city == null ? null : city.getDomain();
        // With no site chosen, city id 1 is loaded and the domain stays null.
        load(city == null ? 1 : city.getId());
    }

    protected void showTopNews(List<TopNewsInfo> news) {
        // Answers can arrive after the fragment has left its activity. They are dropped then.
        if (isAdded()) {
            mTopNewsLayout.refreshTopNewsFlipper(requireActivity(), news);
        }
    }

    /**
     * Loads the page again when the chosen city site is no longer the one it shows.
     */
    public void verifyCityDomain() {
        SiteCityResp city = CitySelectActivity.getSiteCity(requireActivity());
        String domain = city == null ? null : city.getDomain();
        // With no site chosen, the page never reloads. A chosen site after a null load does reload
        // it.
        if (domain != null && !domain.equals(mLoadedDomain)) {
            reload();
        }
    }
}
