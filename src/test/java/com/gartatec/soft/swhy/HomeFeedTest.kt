/*
 * Exercises the home tab of MainActivity under Robolectric against the test server held by
 * AppTestBase. Each test signs in, launches MainActivity and waits on the home list or a dialog
 * before asserting. home() is the shared entry point: it returns only once the feed adapter holds
 * six rows. pages() reaches the ViewPager inside a banner view so its page counts and clicks can
 * be checked. The tests cover banner, column and "more" routing, scrolling and pull-to-refresh,
 * the birthday points dialog, the update download and install, and the forced update when the
 * installed versionCode is lower.
 */
package com.gartatec.soft.swhy

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartatec.soft.swhy.module.column_ghdt.GhdtActivity
import com.gartatec.soft.swhy.module.information.InformationListActivity
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.ui.activity.MainActivity
import com.gartatec.soft.swhy.weight.MyProgressDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** J9 home feed, J10 birthday greeting, J11 app update — MainFragment, the home tab of MainActivity. */
@Config(qualifiers = "w360dp-h1000dp")
class HomeFeedTest : AppTestBase() {

    /**
     * Returns MainActivity and its home RecyclerView only after the BaseQuickAdapter holds six
     * rows. Every lookup inside rv in the tests below relies on that wait having passed.
     */
    private fun home(): Pair<MainActivity, RecyclerView> {
        val main = launch(MainActivity::class.java).get()
        val rv = main.findViewById<RecyclerView>(R.id.main_rv)
        waitUntil { (rv.adapter as BaseQuickAdapter<*, *>).data.size == 6 }
        return main to rv
    }

    /**
     * Assumes the banner view is a ViewGroup whose first child is the ViewPager. Both casts throw
     * ClassCastException if that layout changes.
     */
    private fun pages(bannerId: Int, main: MainActivity) =
        (main.findViewById<View>(bannerId) as android.view.ViewGroup).getChildAt(0) as ViewPager

    @Test
    fun homeFeedShowsAndRoutes() {
        signIn()
        val (main, rv) = home()
        val texts = textsIn(rv)
        // These counts are fixed expectations against the server's data, so they have to change
        // together with it.
        assertEquals(3, pages(R.id.main_banner, main).adapter!!.count)
        assertEquals(1, pages(R.id.main_belt_banner, main).adapter!!.count)
        assertEquals(3, rv.findViewById<RecyclerView>(R.id.st_rv).adapter!!.itemCount)
        // the third top banner carries jump:JBZ, and the main user walks: walking home
        val top = pages(R.id.main_banner, main).apply { setCurrentItem(2, false) }
        // The result is discarded. The call is made so that the pager's page views exist after
        // setCurrentItem, before they are searched below.
        textsIn(top)
        (0 until top.childCount).map { top.getChildAt(it) }
            .first { (it as com.facebook.drawee.view.SimpleDraweeView).controller.toString().contains("banner3.png") }.performClick()
        // Only the component class of the started intent is compared, not its extras.
        assertEquals(HomeActivity::class.java.name, nextStarted(main).component!!.className)
        rv.findViewById<View>(R.id.column1).performClick()
        assertEquals(GhdtActivity::class.java.name, nextStarted(main).component!!.className)
        // Lets 850 ms of wall-clock time pass before the next click. NewsDetailTest pauses the
        // same way before it taps like a second time.
        Thread.sleep(850)
        rv.findViewById<View>(R.id.tv_more).performClick()
        val more = nextStarted(main)
        assertEquals(InformationListActivity::class.java.name, more.component!!.className)
        // The "more" intent carries code 110 and its title as extras, the same pair that
        // InformationTest passes to open that list.
        assertEquals("110" to "工会要闻", more.getStringExtra("code") to more.getStringExtra("title"))
        // column headers with their titles; scrolling turns the top bar white (updateTop)
        rv.scrollBy(0, 100_000)
        assertTrue((texts + textsIn(rv)).containsAll(listOf("工会要闻", "主题活动", "工会要闻第1期：职工之家建设新进展")))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.line_view).visibility)
        // Returns to the top so that the pull gesture below starts from the list's first row.
        rv.scrollBy(0, -100_000)
        // pull to refresh reloads home/index and ends the refresh
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.main_refresh)
        pullToRefresh(refresh)
        // The state is read straight after the pull. The wait then requires the layout to return
        // to None, which means the refresh has ended.
        assertEquals(RefreshState.Refreshing, refresh.state)
        waitUntil { refresh.state == RefreshState.None }
    }

    @Test
    fun birthdayGreetingWithPoints() {
        // Marks today as this phone's birthday before sign-in and launch, so the greeting can be
        // granted during the launch.
        server.setBirthdayToday("13800000001")
        signIn()
        // The balance is read before the launch, so the check is a gain of exactly 100 whatever
        // the starting balance is.
        val before = server.points("13800000001")
        launch(MainActivity::class.java)
        waitDialog("祝您生日快乐!\n恭喜您获得生日积分100分")
        assertEquals(before + 100, server.points("13800000001"))
    }

    @Test
    fun updateOfferedDownloadedAndInstalled() {
        signIn()
        // Storage permissions are granted up front so that no permission request interrupts the
        // update download.
        shadowOf(App.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = launch(MainActivity::class.java).get()
        // Confirming the update dialog starts the download. The next started intent is expected to
        // be the ACTION_VIEW install with the APK MIME type.
        clickText(waitDialog("1. 新增好书推荐\n2. 修复已知问题"), "确定")
        val install = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The expected bytes come straight from the server's download path, built by swapping
        // rest/ in baseUrl. They must equal what the install intent's Uri resolves to.
        val apk = URL(server.baseUrl().replace("rest/", "download/app-release-13.apk")).readBytes()
        assertArrayEquals(apk, App.app.contentResolver.openInputStream(install.data!!)!!.readBytes())
        // single() fails if the update showed no MyProgressDialog or more than one.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<MyProgressDialog>().single()
        // The progress dialog closes when the download ends. Only then are the full bar and the
        // completion toast expected.
        waitUntil { !progress.isShowing }
        assertEquals(100, progress.findViewById<ProgressBar>(R.id.item_pb).progress)
        assertEquals("下载完成", latestToast())
    }

    @Test
    fun olderInstallIsForcedToUpdate() {
        signIn()
        // Lowers the installed versionCode to 9. The dialog expected below then carries a leading
        // forced-update line before the same release notes.
        shadowOf(App.app.packageManager).getInternalMutablePackageInfo(App.app.packageName).versionCode = 9
        launch(MainActivity::class.java)
        waitDialog("您需要更新应用才能继续使用\n\n1. 新增好书推荐\n2. 修复已知问题")
    }
}
