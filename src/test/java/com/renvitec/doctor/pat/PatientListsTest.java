/*
 * Robolectric tests for the patient list screens (all patients, patients under a label, VIP
 * patients), run against a stub server that the rule signs in. Each test opens a screen through
 * its static start method, picks it up with opened, and uses waitFor to wait until the
 * asynchronous load has rendered some text. It then taps rows or buttons and checks which activity
 * was started and with which extras. The stub server's data is edited before a screen opens, so
 * the first fetch already sees the change.
 */
package com.renvitec.doctor.pat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.me.card.VisitingCardActivity;
import com.renvitec.doctor.views.social.MyPatientActivity;
import com.renvitec.doctor.views.social.patients.LabelPatientsActivity;
import com.renvitec.doctor.views.social.vip.VipPatientActivity;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.row;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tap;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PatientListsTest {
    /**
     * The rule gives each test a signed-in stub server with fixture data, plus the host activity
     * that the screens are started from.
     */
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void myPatientsComePageByPageAndOpenTheProfile() {
        // The fixture array is changed in place before the screen opens. Three fixture patients
        // plus nine copies make twelve, so a page of ten leaves two for the second page.
        JsonArray patients = stub.server.data.getAsJsonArray("patPatients");
        for (int i = 0; i < 9; i++) {
            // deepCopy gives each added entry its own object; without it the nine addProperty
            // calls would all change one shared object.
            JsonObject patient = patients.get(2).getAsJsonObject().deepCopy();
            patient.addProperty("weimaihao", "p20" + i);
            patient.addProperty("name", "患者" + i);
            patients.add(patient);
        }
        MyPatientActivity.start(stub.host);
        MyPatientActivity screen = opened(stub.host, MyPatientActivity.class);
        assertNotNull(text(screen, "我的患者"));
        // Clone 6 is the tenth entry (three fixture patients, then clones 0 to 6), the last one on
        // the first page. Clone 7 is the eleventh, so it must not show yet.
        waitFor(() -> text(screen, "患者6") != null);
        assertNull("page 1 holds 10 of 12", text(screen, "患者7"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The last child is the load-more footer, and clicking it requests page 2.
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> text(screen, "患者8") != null);
        // 13 is the twelve patients plus the footer row.
        assertEquals(13, list.getAdapter().getItemCount());

        // A row tap opens the profile and passes the patient's id in the "userId" extra.
        row(screen, "王芳").performClick();
        assertEquals("p1001", started(screen, PatientInfoActivity.class).getStringExtra("userId"));
        // userType "0" may follow patients up: the button opens the doctor's card
        tap(screen, "随访患者");
        started(screen, VisitingCardActivity.class);
    }

    /** Binds the row that showed the first patient, who has a label, to the second, who has none. */
    private static void reuseFirstRowForSecond(Activity screen) {
        // Waiting for the second name ensures that both rows are bound before the holder at
        // position 0 is fetched.
        waitFor(() -> text(screen, "陈晓") != null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.textViewLabels).getVisibility());
        // Binding position 1 into the holder of position 0 imitates recycling. The label view must
        // be hidden, not left showing the previous patient's label.
        list.getAdapter().bindViewHolder(first, 1);
        assertEquals(View.GONE, first.itemView.findViewById(R.id.textViewLabels).getVisibility());
    }

    @Test
    public void aReusedRowShowsNoLabelsForAPatientWithoutThem() {
        // Two rows are built. Only the first, chosen while rows is still empty, gets the one-label
        // array, and it gets it under both tag fields. The second row gets JSON null for both.
        JsonArray rows = new JsonArray();
        JsonArray labels = new JsonArray();
        labels.add(new JsonObject());
        labels.get(0).getAsJsonObject().addProperty("tagName", "孕中期");
        for (String name : new String[]{"王芳", "陈晓"}) {
            JsonObject row = new JsonObject();
            row.addProperty("name", name);
            row.add("tagGroupsBeans", rows.size() == 0 ? labels : null);
            row.add("tags", rows.size() == 0 ? labels : null);
            rows.add(row);
        }
        // The same two rows serve all three list endpoints, each under its own list key with a
        // page size of ten, so every screen shows the same pair.
        stub.server.route("/patient_user/patients", request -> StubServer.page(rows, request, 10, "list"));
        stub.server.route("/circle/tag_group_patients", request -> StubServer.page(rows, request, 10, "patients"));
        stub.server.route("/patient_user/vip_patients", request -> StubServer.page(rows, request, 10, "list"));
        MyPatientActivity.start(stub.host);
        // The three screens are opened in turn on the same host, and each one gets the same
        // recycling check.
        reuseFirstRowForSecond(opened(stub.host, MyPatientActivity.class));
        LabelPatientsActivity.start(stub.host, "t2", "孕中期");
        reuseFirstRowForSecond(opened(stub.host, LabelPatientsActivity.class));
        VipPatientActivity.start(stub.host);
        reuseFirstRowForSecond(opened(stub.host, VipPatientActivity.class));
    }

    @Test
    public void labelAndVipPatientsOpenTheProfile() {
        // The label screen takes a tag id and a tag name. The fixture patient outside that group
        // must not be listed.
        LabelPatientsActivity.start(stub.host, "t2", "孕中期");
        LabelPatientsActivity label = opened(stub.host, LabelPatientsActivity.class);
        waitFor(() -> text(label, "王芳") != null);
        assertNotNull(text(label, "孕中期"));
        assertNull(text(label, "刘静"));
        row(label, "王芳").performClick();
        assertEquals("p1001", started(label, PatientInfoActivity.class).getStringExtra("userId"));

        VipPatientActivity.start(stub.host);
        VipPatientActivity vip = opened(stub.host, VipPatientActivity.class);
        waitFor(() -> text(vip, "刘静") != null);
        assertNull(text(vip, "陈晓"));
        assertNotNull(text(vip, "妊娠期高血压"));
        // On the VIP list the row is tapped through tapRow with the recycler, not through
        // performClick on the row itself.
        tapRow(vip.findViewById(R.id.recycler_view), row(vip, "刘静"));
        assertEquals("p1002", started(vip, PatientInfoActivity.class).getStringExtra("userId"));
    }
}
