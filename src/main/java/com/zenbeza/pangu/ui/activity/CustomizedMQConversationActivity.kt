package com.zenbeza.pangu.ui.activity

import com.meiqia.meiqiasdk.activity.MQConversationActivity

/** The customer-service chat screen the app opens through MQIntentBuilder. */
class CustomizedMQConversationActivity : MQConversationActivity()
