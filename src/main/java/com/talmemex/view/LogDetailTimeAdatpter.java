/*
 * Lists the individual calls of one call-log entry. Each row shows the call direction (incoming,
 * outgoing or missed), the formatted duration and the time of day from
 * TimeFormatUtil.formatHourTime. A new row view is built for every position, so no state carries
 * over between rows.
 */
package com.talmemex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.util.TimeFormatUtil;
import com.talmemex.R;

import java.util.List;

public class LogDetailTimeAdatpter extends BaseAdapter {
        private Context mContext;
        private List<CallLogBean> beanList;
        private TimeFormatUtil timeFormatUtil;
        
        public LogDetailTimeAdatpter(Context mContext,
                        List<CallLogBean> beanList) {
                super();
                this.timeFormatUtil=new TimeFormatUtil();
                this.mContext = mContext;
                this.beanList = beanList;
        }

        @Override
        public int getCount() {
                return beanList.size();
        }

        @Override
        public Object getItem(int position) {
                // Returns the index itself, not the CallLogBean; the bean for a row is
                // beanList.get(position).
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // A fresh inflate per row means fields left unset, such as the type label for an
                // unlisted call type, keep the layout's default and not an earlier row's text.
                View view = View.inflate(mContext, R.layout.item_log_list_time_detail, null);
                CallLogBean bean = beanList.get(position);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_log_detail_time);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_log_type);
                TextView tv_calltime = (TextView) view.findViewById(R.id.tv_log_calltime);
                // Only the incoming, outgoing and missed types set a label; any other type leaves
                // tv_type as inflated.
                switch (bean.getCallLogType()) {
                case CallLogBean.CALLLOG_TYPE_INCOMING:
                        tv_type.setText(R.string.callin);
                        break;
                case CallLogBean.CALLLOG_TYPE_OUTGOING:
                        tv_type.setText(R.string.callout);
                        break;
                case CallLogBean.CALLLOG_TYPE_MISSED:
                        tv_type.setText(R.string.callmiss);
                        break;
                default:
                        break;
                }
                tv_calltime.setText(bean.getFormatedCallLogDuration());
                tv_time.setText(TimeFormatUtil.formatHourTime(bean.getCallLogTime()));
                return view;
        }

}
