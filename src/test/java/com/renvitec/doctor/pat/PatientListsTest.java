package com.renvitec.doctor.pat;

import android.support.v7.widget.RecyclerView;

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
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void myPatientsComePageByPageAndOpenTheProfile() {
        JsonArray patients = stub.server.data.getAsJsonArray("patPatients");
        for (int i = 0; i < 9; i++) {
            JsonObject patient = patients.get(2).getAsJsonObject().deepCopy();
            patient.addProperty("weimaihao", "p20" + i);
            patient.addProperty("name", "患者" + i);
            patients.add(patient);
        }
        MyPatientActivity.start(stub.host);
        MyPatientActivity screen = opened(stub.host, MyPatientActivity.class);
        assertNotNull(text(screen, "我的患者"));
        waitFor(() -> text(screen, "患者6") != null);
        assertNull("page 1 holds 10 of 12", text(screen, "患者7"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> text(screen, "患者8") != null);
        assertEquals(13, list.getAdapter().getItemCount());

        row(screen, "王芳").performClick();
        assertEquals("p1001", started(screen, PatientInfoActivity.class).getStringExtra("userId"));
        // userType "0" may follow patients up: the button opens the doctor's card
        tap(screen, "随访患者");
        started(screen, VisitingCardActivity.class);
    }

    @Test
    public void labelAndVipPatientsOpenTheProfile() {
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
        tapRow(vip.findViewById(R.id.recycler_view), row(vip, "刘静"));
        assertEquals("p1002", started(vip, PatientInfoActivity.class).getStringExtra("userId"));
    }
}
