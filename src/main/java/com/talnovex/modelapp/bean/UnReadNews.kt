package com.talnovex.modelapp.bean

// Unread counts of Index/news: system messages and order messages
data class UnReadNews(
    var systemnews: Int = 0,
    var ordernews: Int = 0
)
