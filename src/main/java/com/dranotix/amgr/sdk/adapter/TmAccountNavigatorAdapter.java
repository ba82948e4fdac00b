/*
 * Backs an expandable account menu whose groups are chosen from three flags and whose only
 * populated group lists the member's related accounts. The constructor first copies those
 * accounts' names and member ids into static arrays, then builds the static group and child arrays
 * that the list reads from. Because these arrays are static, the most recently constructed adapter
 * sets them for every instance. Clicking a childless group runs a Help or Terms callback chosen by
 * position, then an action matched on the group label, while clicking an account row starts a
 * switch. Switch and logout run as BackgroundTasks that report to onReceivedBackgroundResult,
 * which routes success or failure to the listener interfaces.
 */
package com.dranotix.amgr.sdk.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmTextView;
import com.dranotix.amgr.sdk.fragment.TmAccountCreateNewPasswordFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountEditProfileFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountManagerProxy;
import com.dranotix.amgr.sdk.fragment.TmAccountNavigationFragment;
import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmMemberRelatedAccount;
import com.dranotix.amgr.sdk.objects.TmResultBase;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountInfo;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;
import com.twotoasters.servos.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TmAccountNavigatorAdapter extends BaseExpandableListAdapter
    implements BackgroundTask.OnReceivedBackgroundResultListener {

    public static interface OnLogoutResponseListener {
        public void onLogoutSuccessResponse();
        public void onLogoutFailureResponse();
    }

    /**
     * onStartDelay fires before a logout request, and onEndDelay fires when any background result
     * arrives.
     */
    public static interface OnDelayListener {
        public void onStartDelay();
        public void onEndDelay();
    }

    /**
     * onStartSwitchAccountRequest fires before the switch task starts, and the failure callback
     * receives the full result.
     */
    public static interface OnSwitchAccountResponseListener {
        public void onStartSwitchAccountRequest();
        public void onSwitchAccountSuccessResponse();
        public void onSwitchAccountFailureResponse(TmSwitchAccountResult result);
    }

    public static final int NO_MULTIARCHTICS_AND_NO_PASSWORD_CHANGE = 1,
                            YES_MULTIARCHTICS_AND_NO_PASSWORD_CHANGE = 2,
                            NO_MULTIARCHTICS_AND_YES_PASSWORD_CHANGE = 3,
                            YES_MULTIARCHTICS_AND_YES_PASSWORD_CHANGE = 4;

    private static final String TAG = MiscUtils.makeLogTag(TmAccountNavigatorAdapter.class),
                                GROUP_SWITCH_ACCOUNTS = "Switch Accounts",
                                GROUP_CHANGE_PASSWORD = "Change Password",
                                GROUP_EDIT_PROFILE    = "Change Email",
                                GROUP_LOGOUT          = "Sign Out";

    /**
     * Group labels in display order, matched to sElvChildren by index.
     */
    private static String[] sElvGroups = null;

    private static int      sElvGroupsLength = 0;

    private static String[][] sElvChildren = null;

    /**
     * Related account names shown as rows, and the member ids at the same indexes. Both stay null
     * until an adapter is built with a non-null member.
     */
    private static String[] sElvSwitchAccounts = null,
                            sElvSwitchAccountMemberIds = null;
                                          
    /**
     * Zero-length child lists, so these groups never expand and a click on them runs their action
     * instead.
     */
    private static final String[] ELV_CHANGE_PASSWORD = {},
                                  ELV_EDIT_PROFILE = {},
                                  ELV_LOGOUT = {};

    private LayoutInflater mInflater;

    /**
     * Member id passed in; selecting the account row with this id starts no switch.
     */
    private String mMemberId = "";

    private TmMember mMember;

    private TmAccountNavigationFragment mFragment;

    private OnLogoutResponseListener mLogoutListener;

    private OnSwitchAccountResponseListener mSwitchAccountListener;

    private OnDelayListener mDelayListener;

    public TmAccountNavigatorAdapter(TmAccountNavigationFragment fragment, OnLogoutResponseListener logoutListener, OnSwitchAccountResponseListener switchAccountListener, OnDelayListener delayListener, boolean multiArchticsAccessible, boolean passwordChangeAllowed, boolean editAllowed, TmMember member, String memberId) {
        mMember = member;
        mMemberId = memberId;
        // Must run before setViewsToDisplay, which stores the current sElvSwitchAccounts array
        // reference as the Switch Accounts children. Swapping the two calls would leave that group
        // on the previous array.
        assignRelatedAccounts();
        setViewsToDisplay(multiArchticsAccessible, passwordChangeAllowed, editAllowed);
        mFragment = fragment;
        // The fragment must already be attached to an activity, since its inflater is taken here.
        mInflater = fragment.getActivity().getLayoutInflater();
        mLogoutListener = logoutListener;
        mSwitchAccountListener = switchAccountListener;
        mDelayListener = delayListener;
    }

    /**
     * Uses the fragment itself as the logout, switch-account and delay listener, so it must
     * implement all three interfaces.
     */
    public TmAccountNavigatorAdapter(TmAccountNavigationFragment fragment, boolean multiArchticsAccessible, boolean passwordChangeAllowed, boolean editAllowed, TmMember member, String memberId) {
        this(fragment, 
             fragment, 
             fragment, 
             fragment,
             multiArchticsAccessible,
             passwordChangeAllowed,
             editAllowed,
             member,
             memberId);
    }

    private void _x_setViewsToDisplay(boolean multiArchticsAccessible, boolean passwordChangeAllowed, boolean editAllowed ) {
        if ( !multiArchticsAccessible && passwordChangeAllowed ) {
            sElvGroups = new String[] { GROUP_CHANGE_PASSWORD, GROUP_EDIT_PROFILE, GROUP_LOGOUT };
            sElvChildren = new String[][] {ELV_CHANGE_PASSWORD, ELV_EDIT_PROFILE, ELV_LOGOUT };
       } else if ( multiArchticsAccessible && !passwordChangeAllowed) {
            sElvGroups = new String[] { GROUP_SWITCH_ACCOUNTS,  GROUP_LOGOUT };
            sElvChildren = new String[][] { sElvSwitchAccounts, ELV_LOGOUT };
        }
        else if(!multiArchticsAccessible && !passwordChangeAllowed )
        {
            sElvGroups = new String[] { GROUP_LOGOUT };
            sElvChildren = new String[][] { ELV_LOGOUT};
        } else {
             sElvGroups = new String[] { GROUP_SWITCH_ACCOUNTS, GROUP_CHANGE_PASSWORD, GROUP_EDIT_PROFILE, GROUP_LOGOUT };
             sElvChildren = new String[][] { sElvSwitchAccounts, ELV_CHANGE_PASSWORD, ELV_EDIT_PROFILE, ELV_LOGOUT };
        }
        sElvGroupsLength = sElvGroups.length;
    }
    
    /**
     * Builds groups and child arrays in step so both lists end up the same length. Each optional
     * group adds one entry to each list, and the fixed tail adds Sign Out, Help and Terms to the
     * groups and three empty arrays to the children. For example, with only passwordChangeAllowed
     * true, the groups are Change Password, Sign Out, Help and Terms, and getGroupCount returns 4.
     */
    private void setViewsToDisplay(boolean multiArchticsAccessible, boolean passwordChangeAllowed, boolean editAllowed ) {

        List<String>   grps = new ArrayList<String>();
        List<String[]> children  = new ArrayList<String[]>();
               
        if (multiArchticsAccessible)
        {
            grps.add(GROUP_SWITCH_ACCOUNTS);
            // This is the array reference at call time; a later assignRelatedAccounts replaces the
            // static field but not this entry.
            children.add(sElvSwitchAccounts);
        }
        
        if (passwordChangeAllowed)
        {
            grps.add(GROUP_CHANGE_PASSWORD);
            children.add(ELV_CHANGE_PASSWORD);
        }
        
        if (editAllowed)
        {
            grps.add(GROUP_EDIT_PROFILE);
            children.add(ELV_EDIT_PROFILE);
        }
        
        // Sign Out, Help and Terms always form the last three groups, which getGroupView relies on
        // to find Help and Terms by position.
        grps.add(GROUP_LOGOUT);

        grps.add("Help");
        children.add(ELV_EDIT_PROFILE);

        grps.add("Terms");
        children.add(ELV_EDIT_PROFILE);
        
        children.add(ELV_LOGOUT);
        
        sElvGroups = grps.toArray(new String[grps.size()]);

        String[][] sElvChildrenLocal = new String[children.size()][];
        for (int i = 0; i < children.size(); i++)
        {
            sElvChildrenLocal[i] = children.get(i);
        }
        
        sElvChildren = sElvChildrenLocal;
        
        sElvGroupsLength = sElvGroups.length;
    }
    
    /**
     * Copies each related account's name and member_id into two arrays with matching indexes, so
     * row i of the Switch Accounts group switches to member id i. With a null member nothing
     * changes, and the static arrays keep whatever an earlier instance set. A non-null member must
     * have a non-null member_related_accounts.
     */
    private void assignRelatedAccounts() {
        if ( mMember != null ) {
            TmMemberRelatedAccount[] relatedAccounts = mMember.member_related_accounts;
            String[] accountNumbers = new String[relatedAccounts.length];
            int i = 0;
            for( TmMemberRelatedAccount r : relatedAccounts ) {
                accountNumbers[i++] = r.name;
            }
            sElvSwitchAccounts = accountNumbers;

            String[] accountMemberIds = new String[relatedAccounts.length];
            i = 0;
            for( TmMemberRelatedAccount r : relatedAccounts ) {
                accountMemberIds[i++] = r.member_id;
            }
            sElvSwitchAccountMemberIds = accountMemberIds;
       }
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return sElvChildren[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return -1;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView == null ? mInflater.inflate(R.layout.tm_account_elv_navigator_children, null) : convertView;
        TmTextView tv = (TmTextView) view.findViewById(R.id.txt_elv_children);
        tv.setText(sElvChildren[groupPosition][childPosition]);

        // Every child row starts a switch whatever its group, but only the Switch Accounts group
        // has rows, since all other child arrays are empty.
        tv.setOnClickListener( new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // childPosition is captured when the row is bound, and the
                                       // listener is replaced on each bind, so a recycled view
                                       // uses its new position.
                                       switchAccount(childPosition);
                                   }
                               }
        );

        return tv;
    }

    /**
     * Looks up the member id at the row's index in the array that parallels the displayed names.
     * The task starts only when that id differs from mMemberId, so choosing the current account
     * does nothing.
     */
    private void switchAccount(int childPosition) {
        TmSwitchAccountInfo saInfo = new TmSwitchAccountInfo();
        saInfo.member_id = sElvSwitchAccountMemberIds[childPosition];
        if ( !saInfo.member_id.equals( mMemberId ) ) {
            startSwitchAccount(saInfo);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children array counts as empty, as when Switch Accounts is shown before any
        // member was supplied.
        return sElvChildren[groupPosition] != null ? sElvChildren[groupPosition].length : 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public String[] getGroup(int groupPosition) {
        // Returns the group's child labels, not its title.
        return sElvChildren[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // Counts child arrays, which setViewsToDisplay keeps the same length as sElvGroups.
        return sElvChildren.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        View view = convertView == null ? mInflater.inflate(R.layout.tm_account_elv_navigator_group, null) : convertView;
        final TmTextView tv = (TmTextView) view.findViewById(R.id.txt_elv_group);
        tv.setText(sElvGroups[groupPosition]);
        // The tag carries the label to the click handler, which passes it to navigateToFragment.
        tv.setTag(sElvGroups[groupPosition]);

        final ExpandableListView elv  = (ExpandableListView) parent;
        // Sets the divider height on the whole list each time a group row is bound; parent must be
        // an ExpandableListView.
        elv.setDividerHeight((int) DensityUtils.dpToPx(16));

        tv.setOnClickListener( new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       Object tag = view.getTag();
                                       // Groups with rows toggle open or closed, using the
                                       // isExpanded value captured when this row was bound.
                                       if ( getChildrenCount(groupPosition) > 0 ) {
                                           if (isExpanded) {
                                               elv.collapseGroup(groupPosition);
                                           } else {
                                               elv.expandGroup(groupPosition);
                                           }
                                       }
                                       else {
                      
                                            // Help and Terms are found by position as the last two
                                            // groups. With all flags true there are six groups, so
                                            // position 4 opens Help and position 5 opens Terms;
                                            // their labels then match no branch in
                                            // navigateToFragment.
                                            if(groupPosition == getGroupCount() - 2)
                                                mFragment.onShowHelp();
                                            else if(groupPosition == getGroupCount() - 1)
                                                mFragment.onShowTerms(parent);
                                            
                                            // Also reached for a Switch Accounts group with no
                                            // related accounts, which navigateToFragment ignores.
                                            navigateToFragment(tag.toString(), groupPosition);
                                       }
                                   }
                               }
        );

        return tv;
    }

    private void navigateToFragment(String tag, int groupPosition) {
       int length = sElvGroups.length;


                // Compares the label case-insensitively against literals equal to the GROUP_
                // constants; a label that matches none does nothing.
                if ( tag.compareToIgnoreCase("Switch Accounts") == 0 ) {
                   // switching accounts is handled by the child rows
                } else if ( tag.compareToIgnoreCase("Change Password") == 0 ) {
                    launchCreateNewPasswordFragment();
                } else if ( tag.compareToIgnoreCase("Change Email") == 0 ) {
                    // The Change Email group opens the profile editing fragment.
                    launchEditProfileFragment();
                } else if ( tag.compareToIgnoreCase("Sign Out") == 0 ) {
                    logout();
                }
            }

    private void launchCreateNewPasswordFragment() {
            mFragment.launchFragment(new TmAccountCreateNewPasswordFragment(), null);
    }

    private void launchEditProfileFragment() {
            mFragment.launchFragment(new TmAccountEditProfileFragment(), null);
    }

    private void logout() {
        // Does nothing unless TmAccountManagerProxy reports a logged-in session.
        if ( TmAccountManagerProxy.isLoggedIn() ) {
            startLogout();
        }

}

/**
 * Notifies the switch listener, then runs the proxy call in a SwitchAccountTask that reports back
 * to onReceivedBackgroundResult.
 */
private void startSwitchAccount(TmSwitchAccountInfo saInfo) {
    mSwitchAccountListener.onStartSwitchAccountRequest();
    SwitchAccountTask saTask = new SwitchAccountTask();
    saTask.setOnReceivedBackgroundResultListener(this);
    saTask.execute(saInfo);
}

private void startLogout() {
    // onStartDelay fires before the task starts, and onReceivedBackgroundResult pairs it with
    // onEndDelay.
    mDelayListener.onStartDelay();
    LogoutTask lTask = new LogoutTask();
    lTask.setOnReceivedBackgroundResultListener(this);
    lTask.execute();
}

@Override
public void onReceivedBackgroundResult(TmResultBase result) {
    // onEndDelay runs for every result, switch results included, before the type checks.
    mDelayListener.onEndDelay();
    // Dispatches on the runtime result type, and the cast selects which handleSuccess or
    // handleFailure overload runs. A result of neither type only ends the delay.
    if ( result instanceof TmSwitchAccountResult ) {
         TmSwitchAccountResult saResult = (TmSwitchAccountResult) result;
         if ( saResult.success ) {
             handleSuccess(saResult);
         }
         else {
             handleFailure(saResult);
         }
    }
    if( result instanceof TmLogoutResult) {
        TmLogoutResult lResult = (TmLogoutResult) result;
        if( lResult.success ) {
            handleSuccess(lResult);
        }
        else {
            handleFailure(lResult);
        }
    }
}

private class SwitchAccountTask extends BackgroundTask<TmSwitchAccountInfo, TmSwitchAccountResult> {

    public SwitchAccountTask() {
         super (TmSwitchAccountResult.class);
    }

    @Override
    protected TmSwitchAccountResult doBackgroundTask(TmSwitchAccountInfo info) {
        TmSwitchAccountResult result;
        // Passes the chosen member id to TmAccountManagerProxy.switchAccount and returns its
        // result unchanged for onReceivedBackgroundResult.
        result = TmAccountManagerProxy.switchAccount(info);
        return result;
    }
}

private static class LogoutTask extends BackgroundTask<Void, TmLogoutResult> {

    public LogoutTask() {
        super (TmLogoutResult.class);
    }

    @Override
    protected TmLogoutResult doBackgroundTask(Void nil){
        TmLogoutResult result;
        result = TmAccountManagerProxy.logout(false);
        return result;
    }
}
private void handleSuccess( TmSwitchAccountResult saResult ) {
    mSwitchAccountListener.onSwitchAccountSuccessResponse();
}

private void handleSuccess( TmLogoutResult lResult) {
    mLogoutListener.onLogoutSuccessResponse();
}

private void handleFailure( TmSwitchAccountResult saResult ) {
    // Hands the whole result to the listener, then logs its success flag, message, code and HTTP
    // status under the DEBUG tag.
    mSwitchAccountListener.onSwitchAccountFailureResponse(saResult);
    Log.d("DEBUG", "tmAccountNavigatorAdapter.handleFailure(TmSwitchAccountResult) fired: \n"
                     + "success: "        + saResult.success        + "\n"
                     + "message: "        + saResult.message        + "\n"
                     + "code:    "        + saResult.code           + "\n"
                     + "httpStatusCode:   "+ saResult.httpStatusCode
         );
}

private void handleFailure( TmLogoutResult lResult) {
    // A logout failure gives the listener no details; they go only to the debug log.
    mLogoutListener.onLogoutFailureResponse();
    Log.d("DEBUG", "tmAccountNavigatorAdapter.handleFailure(TmSwitchAccountResult) fired: \n"
                     + "success: "        + lResult.success        + "\n"
                     + "message: "        + lResult.message        + "\n"
                     + "code:    "        + lResult.code           + "\n"
                     + "httpStatusCode:   "+ lResult.httpStatusCode
         );
}
}
