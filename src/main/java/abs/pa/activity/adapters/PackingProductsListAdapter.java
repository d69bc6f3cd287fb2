/*
 * Lists the lines of a packing note for PackingActivity and highlights one selected row in orange.
 * Each row shows either a plain quantity or a bundle breakdown, chosen by the activity's bundle
 * settings. A row also gets a done mark when fully delivered, or a packed count with a shorted,
 * over or increased note. Tapping a row makes it the selected row and hands its line to the
 * activity, which updates its bottom layout. All rows are then rebound so the highlight moves.
 */
package abs.pa.activity.adapters;

import abs.pa.R;
import abs.pa.activity.PackingActivity;
import abs.pa.dao.PackingNoteLine;
import abs.pa.essentials.PackingAssistantApp;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PackingProductsListAdapter extends RecyclerView.Adapter<PackingProductsListAdapter.PackingProductsViewHolder>
{
    private PackingActivity activity;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private List<PackingNoteLine> packingNoteLineList;

    public PackingProductsListAdapter(PackingActivity activity, List<PackingNoteLine> packingNoteLineList)
    {
        this.packingNoteLineList = packingNoteLineList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public PackingProductsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_packing_products, viewGroup, false);
        return new PackingProductsViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PackingProductsViewHolder packingProductsViewHolder, final int position)
    {
        PackingNoteLine packingNoteLineItem = packingNoteLineList.get(position);

        packingProductsViewHolder.valueListProductCode.setText(packingNoteLineItem.getProductCode());
        packingProductsViewHolder.valueListProductDescr.setText(packingNoteLineItem.getProductDescription());
        // The selected row gets an orange background with white text; every other row gets a white
        // background with the normal line color, which also resets recycled holders.
        int bColor = selectedPosition == position ? ContextCompat.getColor(activity, R.color.colorOrange) : ContextCompat.getColor(activity, R.color.textColorWhite);
        int fColor = selectedPosition == position ? ContextCompat.getColor(activity, R.color.textColorWhite) : ContextCompat.getColor(activity, R.color.listTextLine1Color);
        changeSelectedItemColor(packingProductsViewHolder, bColor, fColor);

        updateQtysLayout(packingProductsViewHolder, packingNoteLineItem);

        // Both panels are hidden first because a recycled holder may still show the previous row's
        // panel.
        packingProductsViewHolder.pnlDone.setVisibility(View.GONE);
        packingProductsViewHolder.layoutPackedAndShorted.setVisibility(View.GONE);

        // Equal quantities mean the line is complete, for example 10 to deliver and 10 delivered.
        if(packingNoteLineItem.getToBeDeliveredQty() == packingNoteLineItem.getDeliveredQty()) {
            packingProductsViewHolder.pnlDone.setVisibility(View.VISIBLE);
        } else {
            // Partly packed lines, with delivered above zero and not above the target, and lines
            // fully shorted at zero both show the packed panel. For example, 10 to deliver with 4
            // delivered shows 4 in red with a shorted value of 6. A line with zero delivered that
            // is not fully shorted shows no panel.
            if(((packingNoteLineItem.getDeliveredQty() > 0) && (packingNoteLineItem.getDeliveredQty() <= packingNoteLineItem.getToBeDeliveredQty())) ||
                    ((packingNoteLineItem.getDeliveredQty() == 0) && (packingNoteLineItem.getAuxiliaryStatus() == PackingNoteLine.AUX_STATUS_FULL_SHORTED))) {
                packingProductsViewHolder.layoutPackedAndShorted.setVisibility(View.VISIBLE);
                packingProductsViewHolder.valuePacked.setText(String.valueOf(packingNoteLineItem.getDeliveredQty()));
                packingProductsViewHolder.valuePacked.setTextColor(ContextCompat.getColor(PackingAssistantApp.getContext(), R.color.colorRed));

                String shortedMessage;
                if(packingNoteLineItem.getToBeDeliveredQty() - packingNoteLineItem.getDeliveredQty() >= 0){
                    shortedMessage = String.format( activity.getResources().getString(R.string.txtShorted), packingNoteLineItem.getToBeDeliveredQty() - packingNoteLineItem.getDeliveredQty());
                } else {
                    shortedMessage = String.format( activity.getResources().getString(R.string.txtOver), -(packingNoteLineItem.getToBeDeliveredQty() - packingNoteLineItem.getDeliveredQty()));
                }
                packingProductsViewHolder.valueShorted.setText(shortedMessage);
                packingProductsViewHolder.valueShorted.setTextColor(ContextCompat.getColor(PackingAssistantApp.getContext(), R.color.colorRed));
            } else if(packingNoteLineItem.getDeliveredQty() > packingNoteLineItem.getToBeDeliveredQty()){
                packingProductsViewHolder.layoutPackedAndShorted.setVisibility(View.VISIBLE);
                packingProductsViewHolder.valuePacked.setText(String.valueOf(packingNoteLineItem.getDeliveredQty()));
                packingProductsViewHolder.valuePacked.setTextColor(ContextCompat.getColor(PackingAssistantApp.getContext(), R.color.colorBlack));

                String increasedMessage = String.format( activity.getResources().getString(R.string.txtIncreased), packingNoteLineItem.getDeliveredQty() - packingNoteLineItem.getToBeDeliveredQty());
                packingProductsViewHolder.valueShorted.setText(increasedMessage);
                packingProductsViewHolder.valueShorted.setTextColor(ContextCompat.getColor(PackingAssistantApp.getContext(), R.color.colorBlack));
            }
        }

        // The lambda captures the bind-time position and item; the activity is told about the line
        // before it updates its bottom layout.
        packingProductsViewHolder.itemView.setOnClickListener( view ->
        {
            setSelectedPosition(position);
            activity.setCurrentPackingNoteLine(packingNoteLineItem);
            activity.updateBottomLayoutAndButton();
            // Rebinds every row so the old selection loses its orange and the new one gains it.
            notifyDataSetChanged();
        });
    }

    /**
     * Defaults to the plain to-be-delivered quantity with both bundle layouts hidden. It changes
     * only when the activity enforces bundles, allows them, and the line's bundle quantity is
     * above 1.
     */
    private void updateQtysLayout(@NonNull PackingProductsViewHolder packingProductsViewHolder, PackingNoteLine packingNoteLineItem) {
        packingProductsViewHolder.layoutBundlesEnforced.setVisibility(View.GONE);
        packingProductsViewHolder.layoutBundlesNotEnforced.setVisibility(View.GONE);

        packingProductsViewHolder.valueListToBeDeliveredQty.setVisibility(View.VISIBLE);
        packingProductsViewHolder.valueListToBeDeliveredQty.setText(String.valueOf(packingNoteLineItem.getToBeDeliveredQty()));

        if(activity.isBundlesEnforced()) {
            if(activity.isBundlesEnforcedAllowed()) {
                if(packingNoteLineItem.getBundleQty() > 1) {
                    packingProductsViewHolder.valueListToBeDeliveredQty.setVisibility(View.GONE);
                    // 3 bundles of 4 against 12 to deliver fit exactly and use the enforced
                    // layout. 14 to deliver uses the not-enforced layout with 3 bundles, quantity
                    // 4 and 2 left to pack. 10 to deliver would show -2.
                    if(packingNoteLineItem.getToBeDeliveredQty() != (packingNoteLineItem.getBundleQty() * packingNoteLineItem.getNoOfBundles())) {
                        packingProductsViewHolder.layoutBundlesNotEnforced.setVisibility(View.VISIBLE);
                        packingProductsViewHolder.valueListNENoOfBundles.setText(String.valueOf(packingNoteLineItem.getNoOfBundles()));
                        packingProductsViewHolder.valueListNEBundleQty.setText(String.format( activity.getResources().getString(R.string.txtBundleQty), packingNoteLineItem.getBundleQty()));
                        packingProductsViewHolder.valueListNEToPack.setText(String.valueOf(packingNoteLineItem.getToBeDeliveredQty() - (packingNoteLineItem.getBundleQty() * packingNoteLineItem.getNoOfBundles())));
                    } else {
                        packingProductsViewHolder.layoutBundlesEnforced.setVisibility(View.VISIBLE);
                        packingProductsViewHolder.valueListNoOfBundles.setText(String.valueOf(packingNoteLineItem.getNoOfBundles()));
                        packingProductsViewHolder.valueListBundleQty.setText(String.format( activity.getResources().getString(R.string.txtBundleQty), packingNoteLineItem.getBundleQty()));
                    }
                }
            } else {
                packingProductsViewHolder.valueListToBeDeliveredQty.setText(String.valueOf(packingNoteLineItem.getToBeDeliveredQty()));
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return packingNoteLineList != null ? packingNoteLineList.size() : 0;
    }

    /**
     * Looks up every child view once per holder, so binds only set values on cached views.
     */
    public static class PackingProductsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView valueListProductCode;
        private TextView valueListProductDescr;
        private TextView valueListToBeDeliveredQty;
        private TextView valueListNENoOfBundles;
        private TextView valueListNEToPack;
        private TextView valueListNEBundleQty;
        private TextView valueListNoOfBundles;
        private TextView valueListBundleQty;

        private RelativeLayout layoutBundlesNotEnforced;
        private LinearLayout layoutBundlesEnforced;
        private AppCompatImageView pnlDone;
        private LinearLayout layoutPackedAndShorted;
        private TextView valuePacked;
        private TextView valueShorted;

        private TextView txtPlusButton;
        private TextView txtPcs;

        public PackingProductsViewHolder(View itemView)
        {
            super(itemView);
            valueListProductCode = itemView.findViewById(R.id.valueListProductCode);
            valueListProductDescr = itemView.findViewById(R.id.valueListProductDescr);
            valueListToBeDeliveredQty = itemView.findViewById(R.id.valueListToBeDeliveredQty);
            valueListNENoOfBundles = itemView.findViewById(R.id.valueListNENoOfBundles);
            valueListNEToPack = itemView.findViewById(R.id.valueListNEToPack);
            valueListNEBundleQty = itemView.findViewById(R.id.valueListNEBundleQty);
            valueListNoOfBundles = itemView.findViewById(R.id.valueListNoOfBundles);
            valueListBundleQty = itemView.findViewById(R.id.valueListBundleQty);
            layoutBundlesNotEnforced = itemView.findViewById(R.id.layoutBundlesNotEnforced);
            layoutBundlesEnforced = itemView.findViewById(R.id.layoutBundlesEnforced);
            pnlDone = itemView.findViewById(R.id.pnlDone);
            layoutPackedAndShorted = itemView.findViewById(R.id.layoutPackedAndShorted);
            valuePacked = itemView.findViewById(R.id.valuePacked);
            valueShorted = itemView.findViewById(R.id.valueShorted);
            txtPlusButton = itemView.findViewById(R.id.txtPlusButton);
            txtPcs = itemView.findViewById(R.id.txtPcs);
        }
    }

    /**
     * Colors every text field, hidden ones included, so the colors stay right whichever layout
     * becomes visible. The packed and shorted values are left out because they get their own
     * colors at bind.
     */
    private void changeSelectedItemColor(PackingProductsViewHolder packingProductsViewHolder, int backgroundColor, int foregroundColor){
        packingProductsViewHolder.itemView.setBackgroundColor(backgroundColor);
        packingProductsViewHolder.valueListProductCode.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListProductDescr.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListToBeDeliveredQty.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListNENoOfBundles.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListNEToPack.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListNEBundleQty.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListNoOfBundles.setTextColor(foregroundColor);
        packingProductsViewHolder.valueListBundleQty.setTextColor(foregroundColor);
        packingProductsViewHolder.txtPlusButton.setTextColor(foregroundColor);
        packingProductsViewHolder.txtPcs.setTextColor(foregroundColor);

    }

    /**
     * Does not notify the adapter; the highlight moves only after the caller triggers a rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null only for NO_POSITION; an index past the end of the list makes List.get throw.
     */
    public PackingNoteLine getSelectedItem(){
        if (selectedPosition != RecyclerView.NO_POSITION)
            return packingNoteLineList.get(selectedPosition);
        return null;
    }

}
