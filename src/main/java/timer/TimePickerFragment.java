package timer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
	/**
	 * Opens on the current hour and minute, and uses 12- or 24-hour display to match the device
	 * setting.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    // Use the current time as the default values for the picker
	    final Calendar c = Calendar.getInstance();
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    int minute = c.get(Calendar.MINUTE);

	    // Create a new instance of TimePickerDialog and return it
	    return new TimePickerDialog(getActivity(), this, hour, minute,
	            DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	{
		
	}
}
