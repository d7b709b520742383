/*
 * Shows one saved bank card as its bank name on a per-bank background and a masked card number.
 * The card is datas.get(pass), where pass comes from the fragment's arguments and datas is the
 * bank list held by AppGlobal, so the arguments must be set and pass must lie within that list.
 */
package com.obsalia.cyb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.bean.WithDrawalBankBean;

import java.util.ArrayList;
import java.util.List;

public class CheckBankFragment extends Fragment {
    private TextView jiaotongBand,cardNum_show;
    private List<WithDrawalBankBean> datas = new ArrayList<WithDrawalBankBean>();
    private AppGlobal appGlobal;
    private String token;
    private RelativeLayout relativeLayout_bank;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_bank, container, false);

        appGlobal = (AppGlobal) getActivity().getApplication();
        // Replaces the initial empty list with the shared one; an index outside it makes get()
        // throw.
        datas = appGlobal.getBankdatas();
        Bundle bundle = this.getArguments();
        // getArguments() must be non-null, or bundle.size() fails here.
        Log.e("bank_lists1", "============="+bundle.size());
        final int pass = (bundle.getInt("pass"));
        jiaotongBand = (TextView)view.findViewById(R.id.jiaotongBand);
        cardNum_show = (TextView)view.findViewById(R.id.cardNum_show);
        relativeLayout_bank = (RelativeLayout)view.findViewById(R.id.relativeLayout_bank);
        jiaotongBand.setText(datas.get(pass).getSignatoryBank());
        // Four names are checked; the fourth and the fallback both use j.
        if(jiaotongBand.getText().equals("中国银行")){
            relativeLayout_bank.setBackgroundResource(R.mipmap.z);
        }else if (jiaotongBand.getText().equals("中国工商银行")){
            relativeLayout_bank.setBackgroundResource(R.mipmap.g);
        }else if(jiaotongBand.getText().equals("中国农业银行")){
            relativeLayout_bank.setBackgroundResource(R.mipmap.n);
        }else if(jiaotongBand.getText().equals("中国交通银行")){
            relativeLayout_bank.setBackgroundResource(R.mipmap.j);
        }else{
            relativeLayout_bank.setBackgroundResource(R.mipmap.j);
        }
        // Only the stored last digits are shown after the fixed mask.
        cardNum_show.setText("**** **** ****" + datas.get(pass).getSettlementAccount());

        return view;
    }

}
