/*
 * Lets the user pick a pricing method from those the posting policies allow. beginDataLoading
 * either reuses policies cached in TmEventManagerEx or requests them for the tickets in mTickets;
 * the reply arrives through onTmSalSuccess or onTmSalError. onReceivedPostingPolicy caches the
 * result and builds one radio button per distinct method. It then re-checks the previously saved
 * method and reveals an info line for each offered method. The page stays invisible until policies
 * arrive, and an error closes it. Pressing next writes the checked method into the shared posting
 * preferences before advancing.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmRadioGroup;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmRadioButtonData;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.ArrayList;
import java.util.List;

public class TmWizardPricingMethod extends TmWizardBaseFragment implements View.OnClickListener
{
    public static final String FRAGMENT_TAG = "Fragment1";
    public static final int PAGE_PRICING_METHOD = 1;

    TmButton next;
    TmRadioGroup mPricingMethod;

    View mWizardPricingRootView;

    public TmWizardPricingMethod()
    {
    }

    /**
     * Returns fixed when nothing is checked or the checked id has no view. Otherwise it casts the
     * button's tag, which for buttons built in onReceivedPostingPolicy is a TmPricingMethod.
     */
    public TmPricingMethod getPricingMethod()
    {
        TmPricingMethod pMethod = TmPricingMethod.fixed;
        int id = mPricingMethod.getCheckedRadioButtonId();
        if (id != -1)
        {
            RadioButton rb = (RadioButton) mRootView.findViewById(id);
            if (rb != null)
            {
                Object tag = rb.getTag();
                pMethod = (TmPricingMethod) tag;
            }
        }
        return pMethod;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    int getLayout()
    {
        return R.layout.tm_pricing_method_fragement;
    }

    @Override
    public void bindWidgets(View v)
    {
        next = (TmButton) v.findViewById(R.id.page_1_btn);
        super.bindWidgets(v);
        next.setOnClickListener(this);
        mPricingMethod = (TmRadioGroup) v.findViewById(R.id.tmPricingMethods);
        mWizardPricingRootView = v.findViewById(R.id.tmWizardPricingRootView);
        // Hidden until posting policies are available; onReceivedPostingPolicy makes it visible.
        mWizardPricingRootView.setVisibility(View.INVISIBLE);
        mPricingMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any check change enables next, so next cannot be pressed before a choice exists
                // unless it starts enabled.
                next.setEnabled(true);
            }
        });
        addBackListener();
    }

    @Override
    protected void beginDataLoading()
    {

        TmPostingPolicyResultEx postingPolicies = TmEventManagerEx.getPostingPolicies();
        // A null cache means the policies haven't been fetched yet. They are requested for every
        // ticket id, with a wait message shown until the reply.
        if (postingPolicies == null)
        {
            showPleaseWait("Getting Posting Policies");
            List<String> ticketIds = new ArrayList<String>();
            for (TmTicketData td : mTickets)
            {
                ticketIds.add(td.ticket.ticket_id);
            }
            TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), false);
            new TmEventManagerEx(this).getPostingPolicy(callerContext, ticketIds);
        }
        else
        {
            // Cached policies are applied at once, without a network round trip.
            onReceivedPostingPolicy(postingPolicies);
        }
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data)
    {
        onReceivedPostingPolicy((TmPostingPolicyResultEx) data);
    }

    @Override
    protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error)
    {
        onPostingPolicyError(error);
    }

    @Override
    protected String getSalErrorTitle(TmCallerContext callerContext)
    {
        return "Couldn't get Posting Policy";
    }

    /**
     * Any failure to get the policies closes this page.
     */
    private void onPostingPolicyError(TmApiErrorResponse error)
    {
        // Gracefully sit down:
        closeMe();
    }

    private void onReceivedPostingPolicy(TmPostingPolicyResultEx result)
    {
        mWizardPricingRootView.setVisibility(View.VISIBLE);
        TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        // Caches the policies so the end-sale page can read their expiration cutoff.
        TmEventManagerEx.setPostingPolicies(result);

        // getString and the activity lookups below need the fragment to be attached, and the reply
        // may come back after it has been removed.
        if (isAdded())
        {
            // Add the radio buttons to the selector here.
            List<String> distinctPricingMethods = new ArrayList<String>();
            List<TmRadioButtonData> data = new ArrayList<TmRadioButtonData>();
            // Button ids start at 100 and rise by one per distinct method. For example, groups
            // offering [fixed, declining] and [FIXED, market] give 100 fixed, 101 declining and
            // 102 market; "FIXED" is skipped because the match ignores case.
            int optionId = 100;
            for (TmPostingGroupPolicy gp : result.posting_group_policies)
            {
                for (String pricingMethodValue : gp.posting_policy.pricing_methods)
                {
                    boolean isExisting = false;
                    for (String existing : distinctPricingMethods)
                    {
                        if (existing.compareToIgnoreCase(pricingMethodValue) == 0)
                        {
                            isExisting = true;
                        }
                    }
                    if (!isExisting)
                    {
                        // The raw value is converted to a TmPricingMethod, which serves as both
                        // the label source and the button's tag read by getPricingMethod.
                        data.add(new TmRadioButtonData(optionId, TmUiUtils.getPricingMethodString(mTmContext.getActivity(), TmUiUtils.getPricingMethodFromValue(pricingMethodValue)), TmUiUtils.getPricingMethodFromValue(pricingMethodValue)));
                        optionId++;
                        distinctPricingMethods.add(pricingMethodValue);
                    }
                }
            }
            if (data.size() > 0)
            {
                // Whichever method is listed first by the policies gets the most-popular note; no
                // buttons are added when no methods exist.
                data.get(0).mSubText = getString(R.string.tm_most_popular);
                mPricingMethod.addRadioButtons(this.mTmContext.getActivity(), data);
            }

            // Checks the button whose tag is identical to the saved enum value, stopping at the
            // first match and skipping children that aren't radio buttons.
            if (postingPreferences.mPricingMethod != null)
            {
                int count = mPricingMethod.getChildCount();
                List<View> allChildren = new ArrayList<View>();
                View v;
                for (int i = 0; i < count; i++)
                {
                    v = mPricingMethod.getChildAt(i);
                    if (v instanceof RadioButton)
                    {
                        RadioButton btn = (RadioButton) v;
                        TmPricingMethod thisMethod = (TmPricingMethod) btn.getTag();
                        if (thisMethod == postingPreferences.mPricingMethod)
                        {
                            btn.setChecked(true);
                            break;
                        }
                    }
                }
            }
            TextView tvFixedPriceInfo = (TextView) mRootView.findViewById(R.id.tmFixedPriceInfo);
            TextView tvDecliningPriceInfo = (TextView) mRootView.findViewById(R.id.tmDecliningPriceInfo);
            TextView tvMarketPriceInfo = (TextView) mRootView.findViewById(R.id.tmMarketPriceInfo);

            // Only offered methods have their info line made visible and filled; the others keep
            // their layout visibility.
            for (TmRadioButtonData rbd : data)
            {
                TmPricingMethod pMethod = (TmPricingMethod) rbd.mTag;
                if (pMethod == TmPricingMethod.fixed)
                {
                    tvFixedPriceInfo.setVisibility(View.VISIBLE);
                    setFormattedText(mTmContext.getActivity(), tvFixedPriceInfo, getString(R.string.tm_update_preferences_pricing_method_fixed), getString(R.string.tm_fixed_price_info), true);
                }
                else if (pMethod == TmPricingMethod.declining)
                {
                    tvDecliningPriceInfo.setVisibility(View.VISIBLE);
                    setFormattedText(mTmContext.getActivity(), tvDecliningPriceInfo, getString(R.string.tm_update_preferences_pricing_method_declining), getString(R.string.tm_declining_price_info), true);
                }
                else if (pMethod == TmPricingMethod.market)
                {
                    tvMarketPriceInfo.setVisibility(View.VISIBLE);
                    setFormattedText(mTmContext.getActivity(), tvMarketPriceInfo, getString(R.string.tm_update_preferences_pricing_method_market), getString(R.string.tm_market_price_info), true);
                }
            }
        }
    }

    /**
     * The left text is shown in bold and the right text in normal weight; addColonAndSpace is
     * passed through to the formatter.
     */
    private void setFormattedText(Context context, TextView textView, String text1, String text2, boolean addColonAndSpace)
    {
        TmUiUtils.TmLeftRightTextFormatter formatter = new TmUiUtils.TmLeftBoldRightNormalLeftRightTextFormatter();
        formatter.showText(context, textView, text1, text2, addColonAndSpace);
    }

    @Override
    public void onClick(View view)
    {
        TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        // Stores the current choice, or fixed if nothing is checked, before the wizard advances.
        postingPreferences.mPricingMethod = getPricingMethod();
        mCallback.onArticleSelected();
    }

}
