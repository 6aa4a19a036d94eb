/*
 * Shows one level's rules as a grid, with a header built from the level number and its required
 * hots. Tapping a rule opens a dialog with its details. Position, current level, hots and the rule
 * list come from the arguments set by newInstance and are read in onCreate. The view is inflated
 * once and cached. setRules can later swap the list shown by the adapter, and showRuleDialog reads
 * from the same list by index.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.json.level.RuleDetail;
import im.xingzhe.mvp.view.adapter.RuleDetailAdapter;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class RuleDetailFragment extends Fragment {

    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_CUR_LEVEL = "arg_cur_level";
    private static final String ARG_LEVEL_HOTS = "arg_level_hots";
    private static final String ARG_LEVEL_RULE = "arg_level_rule";

    @InjectView(R.id.tvHots)TextView tvHots;
    @InjectView(R.id.gridView)GridView gridView;

    private View rootView;
    private RuleDetailAdapter adapter;

    private int position;
    private int currentLevel;
    private int levelHots;
    private List<RuleDetail> levelRules;
    private UriListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param position 默认从0开始
     * @param currentLevel 当前等级
     * @param levelHots 等级活跃度
     * @param levelRules 等级规则
     * @return A new instance of fragment RuleDetailFragment.
     */
    public static RuleDetailFragment newInstance(int position, int currentLevel, int levelHots, List<RuleDetail> levelRules) {
        // The rule list is cast to ArrayList to fit in the Bundle, so callers must pass an
        // ArrayList or this throws ClassCastException.
        RuleDetailFragment fragment = new RuleDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_CUR_LEVEL, currentLevel);
        args.putInt(ARG_LEVEL_HOTS, levelHots);
        args.putParcelableArrayList(ARG_LEVEL_RULE, (ArrayList<RuleDetail>) levelRules);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            currentLevel = getArguments().getInt(ARG_CUR_LEVEL);
            levelHots = getArguments().getInt(ARG_LEVEL_HOTS);
            levelRules = getArguments().getParcelableArrayList(ARG_LEVEL_RULE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflation, binding and adapter setup happen only for the first view. Later calls
            // reuse the cached view after detaching it from any previous parent.
            rootView = inflater.inflate(R.layout.fragment_rule_detail, container, false);
            ButterKnife.inject(this, rootView);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        // Position is zero-based and levels start at one. For example, position 2 gives level 3,
        // and permissions are openable only when currentLevel is also 3.
        int level = position + 1;
        boolean canOpenPermission = currentLevel == level;
        tvHots.setText(getString(R.string.mine_level_permission_level_hots, level, this.levelHots));

        adapter = new RuleDetailAdapter(getContext(), canOpenPermission, levelRules);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRuleDialog(position);
            }
        });
    }

    public void setRules(List<RuleDetail> rules) {
        // Ignored until initViews has created the adapter. levelRules is updated together with the
        // adapter so dialog lookups by grid position match what is displayed.
        if (adapter != null) {
            levelRules = rules;
            adapter.updateData(rules);
        }
    }

    public int getPosition() {
        return position;
    }

    private void showRuleDialog(int position) {
        // Inflating into a throwaway LinearLayout attaches the layout to it and returns that
        // LinearLayout. The findViewById calls below search inside it.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_level_rule_detail, new LinearLayout(getContext()));
        final AlertDialog dialog = new StyledAlertDialogBuilder(getContext(), R.style.AppTheme_NoBackground_AlertDialog).setView(content).show();
        TextView tvTitle = (TextView) content.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) content.findViewById(R.id.tvContent);
        TextView tvKnown = (TextView) content.findViewById(R.id.tvKnown);

        // The grid position indexes levelRules directly, which relies on the adapter showing the
        // same list in the same order.
        final RuleDetail rule = levelRules.get(position);
        tvTitle.setText(rule.getRuleTitle());
        tvContent.setText(rule.getRulePopView());

        // The button label and click action both depend on this check. Non-redirect rules get the
        // plain acknowledgement label.
        final boolean isUriRedirect = isReviewRedirect(rule);
        tvKnown.setText(isUriRedirect ? R.string.dialog_btn_goto_review : R.string.dialog_btn_i_known);
        tvKnown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump happens only for redirect rules, but the dialog is dismissed in both
                // cases.
                if (isUriRedirect) {
                    IntentJumper.openShortcut(getContext(), rule.getRedirectType());
                }
                dialog.dismiss();
            }
        });

    }

    private boolean isReviewRedirect(RuleDetail ruleDetail) {
        // True only for a non-null rule whose redirect type is one of 5001 through 5005 inclusive.
        return ruleDetail != null && (ruleDetail.getRedirectType() == 5001 || ruleDetail.getRedirectType() == 5002
                || ruleDetail.getRedirectType() == 5003 || ruleDetail.getRedirectType() == 5004 || ruleDetail.getRedirectType() == 5005 );

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, dispatchUri does nothing after detach.
        listener = null;
    }

    public void dispatchUri(Uri uri) {
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    public interface UriListener {
        void onUriSelected(Uri uri);
    }
}
