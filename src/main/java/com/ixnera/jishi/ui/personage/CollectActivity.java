/*
 * Shows the stored user's collected items by adding an InformationFragment, built for that user's
 * id, into the flCollect container; clicks are not handled.
 */
package com.ixnera.jishi.ui.personage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.x.InformationFragment;

//收藏列表
public class CollectActivity extends AppCompatActivity implements View.OnClickListener {

    private UserInfo userInfo;
    private User user;
    private InformationFragment informationFragment;//资讯页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        init();
    }

    @Override
    public void onClick(View v) {

    }

    private void init() {
        userInfo = new UserInfo(this);
        // With no stored user data nothing is added, so the container stays empty; the fragment is
        // only built once a user and id are available.
        if (userInfo.hasData()) {
            user = userInfo.getUser();
            informationFragment = InformationFragment.newInstance(user.getId());
            getSupportFragmentManager().beginTransaction().add(R.id.flCollect,informationFragment).commit();
        }

    }
}
