/*
 * Feeds the account options list. Each row comes from a fixed list of five AccountMenuItem
 * entries, and each entry holds a label, an icon and a lambda that calls the matching method on
 * the owning AccountMenuFragment. Binding only sets the holder's menuItem.
 */
package br.com.evvonex.android.specifics.accountMenu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R

class AccountMenuAdapter(val fragment: AccountMenuFragment) : RecyclerView.Adapter<AccountMenuItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountMenuItemViewHolder {
        // The root view of item_account_menu must be a ConstraintLayout, or this cast throws.
        return AccountMenuItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_account_menu, parent, false) as ConstraintLayout,
            parent.context
        )
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: AccountMenuItemViewHolder, position: Int) {
        holder.menuItem = this.items[position]
    }

    /**
     * This list is initialised at construction, before any RecyclerView callback runs, even though
     * it is declared below the methods. getItemCount therefore always returns 5 unless items is
     * reassigned.
     */
    var items = listOf(
        AccountMenuItem("Minha Conta", R.drawable.user_icon, { fragment.showMyAccount() }),
        AccountMenuItem("Dados de cadastro", R.drawable.registration_icon, { fragment.showRegistration() }, 1),
        AccountMenuItem("Minhas Listas", R.drawable.lists_icon, { fragment.showMyLists() }),
        AccountMenuItem("Histórico", R.drawable.history_icon, { fragment.showHistory() }),
        AccountMenuItem("Desconectar", R.drawable.signout_icon, { fragment.signOut() }),
    )
}
