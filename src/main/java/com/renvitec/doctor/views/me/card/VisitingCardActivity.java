/*
 * Shows the doctor's own card (photo, name, title, hospital) and, under the office name, a list of
 * the cards of the doctors in that office. The view model supplies two things: a first-visit flag,
 * read once to show or hide the hint, and the card, which loadCard returns as a LiveData observed
 * once in onCreate. On result code 200 with info present, the header and the list are filled in.
 * Any other response shows its message as a toast, and a null response is ignored.
 */
package com.renvitec.doctor.views.me.card;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.DoctorBusinessCardInfo;
import com.renvitec.doctor.models.entity.VisitingCard;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.app.RecyclerAdapter;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.service.VMMyVisitingCard;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * 我的名片: the doctor's card and the cards of the doctors of the same office. The hint shows on
 * the first visit only.
 */
public class VisitingCardActivity extends AppActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VisitingCardActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_card);
        TopNavigation navigation = findViewById(R.id.navigation);
        navigation.setTitle("我的名片");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        final ImageView imagePhoto = findViewById(R.id.image_photo);
        final TextView textName = findViewById(R.id.text_name);
        final TextView textTitle = findViewById(R.id.text_title);
        final TextView textOrg = findViewById(R.id.text_org);
        final TextView textOffice = findViewById(R.id.text_office);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final CardAdapter adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);

        VMMyVisitingCard viewModel = ViewModelProviders.of(this).get(VMMyVisitingCard.class);
        // The hint's visibility is decided once here and is not changed again while the screen is
        // open.
        findViewById(R.id.text_hint).setVisibility(viewModel.isFirstVisit() ? View.VISIBLE : View.GONE);
        // loadCard is called only here, in onCreate, so unlike the beans screen the card is not
        // requested again when the screen returns to the front.
        viewModel.loadCard().observe(this, new Observer<ApiResponse<VisitingCard>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<VisitingCard> response) {
                if (response == null) {
                    return;
                }
                if (response.resultCode == 200 && response.info != null) {
                    VisitingCard card = response.info;
                    // The default doctor head is passed for both fallback images, so a missing or
                    // failing photo still shows a picture.
                    ImageLoader.getInstance().getLoader().load(card.photo, imagePhoto, R.mipmap.ic_head_doc, R.mipmap.ic_head_doc, null);
                    textName.setText(card.doctorName);
                    textTitle.setText(card.title);
                    textOrg.setText(card.orgName);
                    // With no office, the office name and the colleague list are left as they are,
                    // so the doctor sees only their own card.
                    if (card.office != null) {
                        textOffice.setText(card.office.officeName);
                        adapter.setItems(card.office.doctorCards);
                    }
                } else {
                    showToast(1, response.message);
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "我的名片";
    }

    private static class CardAdapter extends RecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerAdapter.VH vh = (RecyclerAdapter.VH) holder;
            // RecyclerAdapter holds items untyped; this cast relies on the list being filled only
            // from office.doctorCards.
            DoctorBusinessCardInfo.DoctorCardsBean doctor = (DoctorBusinessCardInfo.DoctorCardsBean) items.get(position);
            // The same default head stands in for each colleague's photo, as in the header.
            ImageLoader.getInstance().getLoader().load(doctor.photo, (ImageView) vh.findView(R.id.image_photo), R.mipmap.ic_head_doc, R.mipmap.ic_head_doc, null);
            ((TextView) vh.findView(R.id.text_name)).setText(doctor.doctorName);
            ((TextView) vh.findView(R.id.text_title)).setText(doctor.title);
            ((TextView) vh.findView(R.id.text_org)).setText(doctor.orgName);
        }

        @Override
        public int getViewType(Object item) {
            // Every row uses the same layout, so the view type is just that layout's id.
            return R.layout.item_visiting_card_doctor;
        }
    }
}
