Answer for ${param.q}
