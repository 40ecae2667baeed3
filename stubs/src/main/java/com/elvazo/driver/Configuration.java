/* Stand-in for the device-driver library: the channel names and choices of the devices. */
package com.elvazo.driver;

public class Configuration {

	public enum COMMUNICATION_TYPE {
		BLUETOOTH,
		SD,
		IEEE802154
	}

	public static class Shimmer3 {

		public static class ObjectClusterSensorName {
			public static final String TIMESTAMP = "Timestamp";
			public static final String SYSTEM_TIMESTAMP = "System_Timestamp";
			public static final String ACCEL_WR_X = "Accel_WR_X";
			public static final String ACCEL_WR_Y = "Accel_WR_Y";
			public static final String ACCEL_WR_Z = "Accel_WR_Z";
			public static final String GYRO_X = "Gyro_X";
			public static final String GYRO_Y = "Gyro_Y";
			public static final String GYRO_Z = "Gyro_Z";
			public static final String MAG_X = "Mag_X";
			public static final String MAG_Y = "Mag_Y";
			public static final String MAG_Z = "Mag_Z";
			public static final String ECG_LL_RA_16BIT = "ECG_LL-RA_16BIT";
			public static final String ECG_LL_RA_24BIT = "ECG_LL-RA_24BIT";
			public static final String ECG_LA_RA_16BIT = "ECG_LA-RA_16BIT";
			public static final String ECG_LA_RA_24BIT = "ECG_LA-RA_24BIT";
			public static final String ECG_LL_LA_16BIT = "ECG_LL-LA_16BIT";
			public static final String ECG_LL_LA_24BIT = "ECG_LL-LA_24BIT";
			public static final String ECG_VX_RL_16BIT = "ECG_Vx-RL_16BIT";
			public static final String ECG_VX_RL_24BIT = "ECG_Vx-RL_24BIT";
			public static final String EMG_CH1_16BIT = "EMG_CH1_16BIT";
			public static final String EMG_CH1_24BIT = "EMG_CH1_24BIT";
			public static final String EMG_CH2_16BIT = "EMG_CH2_16BIT";
			public static final String EMG_CH2_24BIT = "EMG_CH2_24BIT";
			public static final String ECG_TO_HR_FW = "ECGtoHR_FW";
			public static final String INT_EXP_ADC_A13 = "Int_Exp_ADC_A13";
		}

		public enum GuiLabelAlgorithmGrouping {
			ECG_TO_HR("ECG To HR"),
			HRV_ECG("HRV ECG"),
			EMG("EMG"),
			GAIT("Gait"),
			GSR_METRICS("GSR Metrics"),
			PPG_TO_HR_ADAPTIVE("PPG To HR Adaptive");

			private final String mTileText;

			GuiLabelAlgorithmGrouping(String tileText) {
				mTileText = tileText;
			}

			public String getTileText() {
				return mTileText;
			}
		}
	}
}
