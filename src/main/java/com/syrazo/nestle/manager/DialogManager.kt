package com.syrazo.nestle.manager

import android.app.Dialog
import java.util.LinkedList

/**
 * Shows dialogs one at a time: a dialog handed over while another shows waits in a queue and is
 * shown when the one before it is dismissed. A top dialog goes ahead of the queued ones.
 */
class DialogManager {

    private val queue = LinkedList<Dialog>()
    private var showing: Dialog? = null

    fun showDialog(dialog: Dialog) {
        queue.addLast(dialog)
        showNext()
    }

    fun showTopDialog(dialog: Dialog) {
        queue.addFirst(dialog)
        showNext()
    }

    private fun showNext() {
        if (showing != null) return
        val next = queue.pollFirst() ?: return
        showing = next
        next.setOnDismissListener {
            showing = null
            showNext()
        }
        next.show()
    }
}
