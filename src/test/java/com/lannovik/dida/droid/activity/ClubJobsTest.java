package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetClubDetail;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Clubs: create / edit (I3), the club page (I4), joining and leaving (I5-I7), trajectory (I8-I10), statistics (I11),
 * members (I12), lives (I13), history (I14) and picking a managed team (I17). */
@RunWith(DidaTestRunner.class)
public class ClubJobsTest {

	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	// I3: create a club from the club list (logo picked, city and district chosen), then edit it from its page.
	@Test
	public void createAndEditAClub() throws Exception {
		Session.logIn();
		String name = "创建" + System.nanoTime() % 100000000;
		ClubListActivity list = Robolectric.buildActivity(ClubListActivity.class).setup().get();
		Screens.settle();
		list.findViewById(R.id.create_club).performClick();
		CreateClubActivity create = Screens.next(list, CreateClubActivity.class);
		Screens.settle();
		assertEquals("创建俱乐部", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());

		// the rules: a name, a slogan and a district are needed
		create.findViewById(R.id.tv_create_save_club).performClick();
		assertEquals("请输入俱乐部名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_club_name)).setText(name);
		((EditText) create.findViewById(R.id.et_club_slogan)).setText("周末约球");
		create.findViewById(R.id.tv_create_save_club).performClick();
		assertEquals("请选择区域!", ShadowToast.getTextOfLatestToast());

		// logo: the picture option dialog, then the picked (cropped) file comes back
		create.findViewById(R.id.rl_club_logo).performClick();
		pickArrayItem(1);
		Intent pick = Shadows.shadowOf(create).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(create).getNextStartedActivity();
		assertEquals(DidaGetPictureUtilActivity.class.getName(), pick.getComponent().getClassName());
		Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("result_saved_file_path", png().getPath()));

		// city: the first province's first city (北京市), then its district 朝阳区
		chooseCityAndDistrict(create, "朝阳区");
		assertEquals("北京市", ((TextView) create.findViewById(R.id.address)).getText().toString());
		assertEquals("朝阳区", ((TextView) create.findViewById(R.id.region_name)).getText().toString());

		create.findViewById(R.id.tv_create_save_club).performClick();
		ClubDetailActivity detail = Screens.next(create, ClubDetailActivity.class);
		Screens.settle();
		assertTrue(create.isFinishing());
		assertEquals(name, ((TextView) detail.findViewById(R.id.tv_club_name)).getText().toString());
		assertEquals("周末约球", ((TextView) detail.findViewById(R.id.tv_club_notice)).getText().toString());
		ResponseGetClubDetail stored = api().getClubDetail(ClubDetailActivity.clubId).toBlocking().first();
		assertEquals("北京市", stored.getItem().getCity());
		assertEquals("朝阳区", stored.getItem().getDistrict());
		assertTrue(stored.getItem().getPictureUrl(), stored.getItem().getPictureUrl().endsWith(".png"));

		// the same name again is refused by the server
		ClubListActivity again = Robolectric.buildActivity(ClubListActivity.class).setup().get();
		again.findViewById(R.id.create_club).performClick();
		CreateClubActivity second = Screens.next(again, CreateClubActivity.class);
		Screens.settle();
		((EditText) second.findViewById(R.id.et_club_name)).setText(name);
		((EditText) second.findViewById(R.id.et_club_slogan)).setText("x");
		chooseCityAndDistrict(second, "海淀区");
		second.findViewById(R.id.tv_create_save_club).performClick();
		Screens.waitUntil(() -> "创建失败".equals(ShadowToast.getTextOfLatestToast()));

		// edit from the club page's menu (the owner sees "edit")
		detail.findViewById(R.id.menu_club_detail_more).performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_club_detail_edit).performClick();
		CreateClubActivity edit = Screens.next(detail, CreateClubActivity.class);
		Screens.settle();
		assertEquals("编辑俱乐部", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(name, ((EditText) edit.findViewById(R.id.et_club_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_club_slogan)).setText("每周三夜训");
		edit.findViewById(R.id.tv_create_save_club).performClick();
		Screens.waitUntil(edit::isFinishing);
		Screens.settle();
		assertEquals("每周三夜训", ((TextView) detail.findViewById(R.id.tv_club_notice)).getText().toString());
	}

	// ---- helpers ----

	private static ClubApiService api() {
		return RestClient.getClubApiService(DidaLoginUtils.getToken());
	}

	/** The city dialog's first choice (北京市), then the district of that name from the region dialog. */
	private static void chooseCityAndDistrict(CreateClubActivity create, String district) {
		create.findViewById(R.id.location).performClick();
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		city.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		create.findViewById(R.id.region).performClick();
		Dialog region = ShadowDialog.getLatestDialog();
		ListView districts = (ListView) region.findViewById(R.id.lvArrayItems);
		Screens.waitUntil(() -> districts.getAdapter().getCount() > 0);
		List<String> names = rows(districts);
		int i = names.indexOf(district);
		assertTrue(names.toString(), i >= 0);
		districts.getAdapter().getView(i, null, districts).findViewById(R.id.region).performClick();
		region.findViewById(R.id.commit).performClick();
	}

	/** Clicks an item of the app's array (option) dialog. */
	private static void pickArrayItem(int position) {
		Dialog options = ShadowDialog.getLatestDialog();
		ListView items = (ListView) options.findViewById(R.id.lvArrayItems);
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	private static File png() throws Exception {
		File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(Base64.getDecoder().decode(PNG));
		}
		return f;
	}

	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount(); i++) {
			out.add(Screens.text(adapter.getView(i + list.getHeaderViewsCount(), null, list)));
		}
		return out;
	}
}
