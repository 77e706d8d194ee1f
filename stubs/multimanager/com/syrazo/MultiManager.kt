// Stand-in for com.syrazo.MultiManager, which no registry serves; written from its four call sites.
// It remembers the accounts typed into the login form and offers them in the options menu.
package com.syrazo

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.app.Activity
import java.lang.ref.WeakReference

object MultiManager {
    private lateinit var prefs: SharedPreferences
    private var fields: WeakReference<Pair<EditText, EditText>>? = null

    fun init(app: Application) {
        prefs = app.getSharedPreferences("multi_manager", Context.MODE_PRIVATE)
    }

    /** Fills the form with the last account and remembers each account and password typed. */
    fun initLoginAccountAndPwd(activity: Activity, account: EditText, pwd: EditText) {
        fields = WeakReference(account to pwd)
        prefs.getString("last", null)?.let {
            account.setText(it)
            pwd.setText(prefs.getString("pwd.$it", ""))
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val name = account.text.toString()
                if (name.isNotEmpty() && pwd.text.isNotEmpty()) {
                    prefs.edit().putString("last", name).putString("pwd.$name", pwd.text.toString()).apply()
                }
            }
        }
        account.addTextChangedListener(watcher)
        pwd.addTextChangedListener(watcher)
    }

    private fun accounts() = prefs.all.keys.filter { it.startsWith("pwd.") }.map { it.removePrefix("pwd.") }.sorted()

    /** One item per remembered account. */
    fun onCreateOptionsMenu(menu: Menu) {
        accounts().forEach { menu.add(it) }
    }

    /** Puts the chosen account into the login form. */
    fun onOptionsItemSelected(item: MenuItem) {
        val name = item.title?.toString() ?: return
        val password = prefs.getString("pwd.$name", null) ?: return
        fields?.get()?.let { (account, pwd) ->
            account.setText(name)
            pwd.setText(password)
        }
    }
}
