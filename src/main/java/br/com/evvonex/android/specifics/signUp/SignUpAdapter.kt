/*
 * Shows the sign-up flow as a RecyclerView with a single item whose layout follows the fragment's
 * current step. getItemViewType returns fragment.currentStepIndex, onCreateViewHolder inflates the
 * holder for that step, and onBindViewHolder gives that holder the fragment's fields.
 */
package br.com.evvonex.android.specifics.signUp

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.signUp.steps.FirstStepViewHolder
import br.com.evvonex.android.specifics.signUp.steps.SecondStepViewHolder
import br.com.evvonex.android.specifics.signUp.steps.ThirdStepViewHolder

class SignUpAdapter(val fragment: SignUpFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Index 0 maps to the first holder and 1 to the second; every other value, negatives
        // included, falls to the third.
        return when (viewType) {
            // The cast requires each layout's root to be a ConstraintLayout; any other root makes
            // it throw ClassCastException.
            0 -> FirstStepViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout
                        .sign_up_first_step_recycler_view_item, parent, false
                ) as ConstraintLayout,
                parent.context,
                fragment,
            )
            1 -> SecondStepViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout
                        .sign_up_second_step_recycler_view_item, parent, false
                ) as ConstraintLayout,
                parent.context,
                fragment,
            )
            else -> ThirdStepViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout
                        .sign_up_third_step_recycler_view_item, parent, false
                ) as ConstraintLayout,
                parent.context,
                fragment,
            )
        }
    }

    /**
     * Position is ignored because there is only one item, so the view type changes only when
     * currentStepIndex does.
     */
    override fun getItemViewType(position: Int): Int {
        return fragment.currentStepIndex
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Whichever step holder is shown gets fragment.fields assigned again on every bind.
        when (holder) {
            is FirstStepViewHolder -> holder.fields = fragment.fields
            is SecondStepViewHolder -> holder.fields = fragment.fields
            is ThirdStepViewHolder -> holder.fields = fragment.fields
        }
    }

    override fun getItemCount(): Int = 1
}
