/*
 * Shows the shop screen inside the drawer navigation. onCreate sets the layout, the translated
 * title and the shop menu entry. On a first launch it attaches a new ShopFragment; after
 * recreation it looks up the fragment that the fragment manager restored, using its tag. Key
 * presses go to the fragment first, so the web page can step back through its history before the
 * activity handles the key.
 */
package com.evvitix.ixonosott.temp1.shop;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class ShopActivity extends DrawerActivity
{
    public static final String TAG = ShopActivity.class.getSimpleName();

    private ShopFragment mShopFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.shop_menu));

        super.setupNavigation(R.id.menu_shop);


        // A non-null bundle means the fragment manager has already re-added the fragment, so
        // adding one here would stack a second copy. The tag is what lets the else branch find the
        // restored one.
        if (savedInstanceState == null)
        {
            mShopFragment = new ShopFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.shop_container, mShopFragment, ShopFragment.TAG)
                    .commit();
        }
        else
        {
            mShopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag(ShopFragment.TAG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // navigateBack returns true only when it used a back key to go back in the web history;
        // for any other key the superclass handles the event.
        if (!mShopFragment.navigateBack(keyCode))
        {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void setActionBarTitle(String title)
    {
        super.setActionBarTitle(title);

        if (getSupportActionBar() != null)
        {
            // Hides the title image in the custom action bar view whenever a text title is set.
            getSupportActionBar().getCustomView().findViewById(R.id.title_image).setVisibility(View.GONE);
        }
    }
}
