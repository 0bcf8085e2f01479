/*
 * Checks NewRankFragment, built by newInstance, for types 1 and 2 against the board the API
 * returns for the signed-in user. For each type, it fetches the same data straight from
 * HttpRepository and hosts the fragment in a fresh FragmentActivity. It then compares the column
 * header, the user's own row and the third ranked row with that data.
 */
package com.gartatec.soft.swhy

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.module.jbz.NewRankFragment
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** J62: NewRankFragment created by newInstance shows the board (jbz/rank/new) and the user's own row. */
class NewRankTest : AppTestBase() {

    private fun board(type: Int): View {
        // The app theme is set before setup so the fragment's views inflate with it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val frag = NewRankFragment.newInstance(type)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rv.childCount > 0 }
        return frag.requireView()
    }

    private fun row(v: View) = listOf(R.id.tv_rank, R.id.tv_name, R.id.tv_percent).map { v.findViewById<TextView>(it).text.toString() }

    @Test
    fun weeklyStepsAndTotalHeartBoards() {
        val me = signIn()
        for (type in listOf(1, 2)) {
            // Fetched outside the UI so the expected values come from the same endpoint the
            // fragment calls.
            val data = runBlocking { HttpRepository.apiService.getRankDataNew(null, me.phone2, type) }.data!!
            val owner = data.getAsJsonObject("owner")
            val third = data.getAsJsonArray("person")[2].asJsonObject
            val view = board(type)
            assertEquals(if (type == 1) "步数" else "红心值", view.findViewById<TextView>(R.id.tv_percent_top).text)
            // A rank of 1 to 3 shows no text in the rank cell. So rank 2 expects an empty string
            // and rank 15 expects "15".
            val ownRank = owner["rank"].asString.let { if (it.toIntOrNull() in 1..3) "" else it }
            assertEquals(listOf(ownRank, me.name, owner["totalPoint"].asString), row(view))
            val rv = view.findViewById<RecyclerView>(R.id.base_rv)
            assertEquals(data.getAsJsonArray("person").size(), rv.adapter!!.itemCount)
            // The rank cell is dropped from both lists, so only the name and point value of the
            // row at index 2 are compared.
            assertEquals(listOf("3", third["realname"].asString, third["totalPoint"].asString).drop(1), row(rv.getChildAt(2)).drop(1))
        }
    }
}
